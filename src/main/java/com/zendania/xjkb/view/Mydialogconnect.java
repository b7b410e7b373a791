/*
 * A connecting dialog that shows the login layout with a title text the caller can change through
 * getTextView, and cancels the associated xUtils request when the back key is pressed. Only the
 * constructor taking an Activity and a request inflates the layout and stores the request.
 */
package com.zendania.xjkb.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zendania.xjkb.R;

import org.xutils.common.Callback;

/**
 * 显示连接中的dialog
 */

public class Mydialogconnect extends Dialog {


    private TextView tv;
    private Activity activty;
    private Callback.Cancelable request;

    public Mydialogconnect(Context context, boolean cancelable,
                           DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public Mydialogconnect(Context context, int theme) {
        super(context, theme);

    }

    public Mydialogconnect(Context context) {
        super(context);
    }

    public Mydialogconnect(Activity context, Callback.Cancelable request) {

        super(context, R.style.dialog);

        // 设置是否允许点击外界消失
        setCanceledOnTouchOutside(false);

        // The activity and request are stored before setContentView, because the override inflates
        // its layout with activty.
        activty = context;

        this.request=request;
        setContentView(null);


    }

    // 初始化布局
    @Override
    public void setContentView(View view2) {

        // The argument is ignored; activty must already be set, which that constructor does before
        // calling this.
        View view = View.inflate(activty, R.layout.dialog_login, null);
        tv = (TextView) view.findViewById(R.id.tv_login_title);
        super.setContentView(view);

    }

    public TextView getTextView() {
        return tv;
    }

    /**
     * 按下返回键时取消正在进行的请求
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The request is cancelled first, then super carries on with the dialog's usual back
            // handling.
            request.cancel();
        }
        return super.onKeyDown(keyCode, event);
    }
}
