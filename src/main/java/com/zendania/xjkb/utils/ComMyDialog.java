/*
 * Dialog that, when created, sets com_my_dialog_layout, widens its window to 70 percent of the
 * screen width and ignores outside touches. It then calls init, which does nothing here and can be
 * overridden by subclasses that need the inflated views.
 */
package com.zendania.xjkb.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.zendania.xjkb.R;

/**
 * 描述 ：自定义dialog
 */
public class ComMyDialog extends Dialog{

    private Context context;

    /**
     * @param context 上下文
     * @param theme 风格
     */
    public ComMyDialog(Context context, int theme){
        super(context,theme);
        // Kept for onCreate, which needs the activity's window manager.
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_my_dialog_layout);
        //设置dialog宽度
        Window dialogWindow = getWindow();
        // The context must be an Activity, otherwise this cast throws ClassCastException when the
        // dialog is created.
        Activity mactivity = (Activity) context;
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        WindowManager wm = mactivity.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // Width is a fraction of the display in pixels, truncated. For example, a 1080-pixel-wide
        // screen gives a 756-pixel dialog.
        p.width = (int) (dm.widthPixels * 0.7); // 宽度

        dialogWindow.setAttributes(p);

        setCanceledOnTouchOutside(false);

        // Runs after the content view is set, so an override can look up views from the layout.
        init();

    }

    public void init(){
    }


}
