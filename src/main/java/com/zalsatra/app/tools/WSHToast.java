/*
 * Shows a toast from any thread by posting it to the main looper.
 */
package com.zalsatra.app.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows a toast from any thread: the toast is posted to the main thread.
 */
public class WSHToast {
    public enum Duraction {
        SHORT, LONG
    }

    public static void ShowAtUiThread(Context context, String text) {
        // The short form always uses Duraction.SHORT.
        ShowAtUiThread(context, text, Duraction.SHORT);
    }

    public static void ShowAtUiThread(final Context context, final String text, final Duraction duraction) {
        // A fresh main-looper Handler is made on each call. The toast is built and shown later,
        // inside the posted runnable.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Only LONG maps to LENGTH_LONG; everything else becomes LENGTH_SHORT.
                Toast.makeText(context, text,
                        duraction == Duraction.LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }
}
