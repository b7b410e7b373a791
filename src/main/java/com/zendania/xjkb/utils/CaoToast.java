/*
 * Toast subclass that adds nothing: its constructor and cancel only call Toast's own.
 */
package com.zendania.xjkb.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 描述 ：自定义toast
 */

public class CaoToast extends Toast {

    public CaoToast(Context context) {
        super(context);
    }

    @Override
    public void cancel() {
        super.cancel();
    }

}
