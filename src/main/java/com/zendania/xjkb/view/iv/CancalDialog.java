/*
 * Dialog subclass that forwards each constructor to Dialog and bypasses Dialog's own key-down
 * handling.
 */
package com.zendania.xjkb.view.iv;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

public class CancalDialog extends Dialog {
    Context mcontext;

    public CancalDialog(Context context) {
        super(context);
    }

    public CancalDialog(Context context, int theme) {
        super(context, theme);
    }

    protected CancalDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Returns false without calling super, so Dialog's key-down handling, such as tracking the
     * back key, is skipped for this dialog.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
