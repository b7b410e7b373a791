/*
 * Keeps one process-wide holder that builds and shows a pop-up below an anchor view. init must run
 * before getInstance, which returns null until then. Each new pop-up first closes the one before
 * it.
 */
package com.zendania.xjkb.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

import com.zendania.xjkb.R;

/**
 * Shows one pop-up at a time under an anchor view; a touch outside it or dimissPop closes it.
 */
public class PopupWindowHolper {
    private static PopupWindowHolper instance;
    private Context context;
    private PopupWindow popupWindow;

    private PopupWindowHolper(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        instance = new PopupWindowHolper(context);
    }

    public static PopupWindowHolper getInstance() {
        return instance;
    }

    public void initPopupWindow(View anchor, View contentView, int width, int height) {
        // Closes any pop-up still showing, so only the newest is on screen.
        dimissPop();
        popupWindow = new PopupWindow(context);
        popupWindow.setContentView(contentView);
        popupWindow.setWidth(width);
        popupWindow.setHeight(height);
        // Focusable, outside-touchable and a non-null background together let a touch outside the
        // pop-up or the back key dismiss it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.appstore_popup_bg)));
        popupWindow.showAsDropDown(anchor);
    }

    public void dimissPop() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
