/*
 * Carries decode outcomes from the camera manager to the scanner screen. Success passes the
 * decoded text on, failure passes null, and any other message is ignored.
 */
package com.dtr.zxing.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dtr.zxing.activity.CaptureActivity;
import com.dtr.zxing.camera.CameraManager;

/**
 * Brings what the camera decoded back to the scanner screen, on the main thread.
 */
public class CaptureActivityHandler extends Handler {
    private final CaptureActivity activity;

    public CaptureActivityHandler(CaptureActivity activity) {
        // Bound to the main looper, so handleDecode runs on the UI thread whichever thread sends
        // the message.
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        // Results that arrive after the screen started closing are dropped, so no toast or request
        // starts for a leaving screen.
        if (activity.isFinishing()) {
            return;
        }
        if (message.what == CameraManager.DECODE_SUCCEEDED) {
            // For a success message, obj is expected to hold the decoded String.
            activity.handleDecode((String) message.obj);
        } else if (message.what == CameraManager.DECODE_FAILED) {
            activity.handleDecode(null);
        }
    }
}
