// Stand-in for the code scanner's camera and its decode thread (a device). There is no camera
// here: what the user gives stands for what the camera saw. Typed text is taken as the code's
// text; a picture of a QR code is decoded with zxing core. The outcome goes to the scanner's
// handler as DECODE_SUCCEEDED (obj: the text) or DECODE_FAILED.
package com.dtr.zxing.camera;

import android.graphics.Bitmap;
import android.os.Handler;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.EnumMap;
import java.util.Map;

public class CameraManager {
    public static final int DECODE_SUCCEEDED = 1;
    public static final int DECODE_FAILED = 2;

    private final Handler handler;

    public CameraManager(Handler handler) {
        this.handler = handler;
    }

    /** The code's text as the user typed it. */
    public void decode(String text) {
        if (text == null || text.trim().isEmpty()) {
            handler.obtainMessage(DECODE_FAILED).sendToTarget();
        } else {
            handler.obtainMessage(DECODE_SUCCEEDED, text.trim()).sendToTarget();
        }
    }

    /** A picture holding a QR code, decoded off the main thread. */
    public void decode(final Bitmap picture) {
        if (picture == null) {
            handler.obtainMessage(DECODE_FAILED).sendToTarget();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                int width = picture.getWidth();
                int height = picture.getHeight();
                int[] pixels = new int[width * height];
                picture.getPixels(pixels, 0, width, 0, 0, width, height);
                Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
                hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
                hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
                try {
                    String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                            new RGBLuminanceSource(width, height, pixels))), hints).getText();
                    handler.obtainMessage(DECODE_SUCCEEDED, text).sendToTarget();
                } catch (ReaderException e) {
                    handler.obtainMessage(DECODE_FAILED).sendToTarget();
                }
            }
        }).start();
    }
}
