/*
 * Declares a show-and-hide contract for views that toggle their visibility.
 */
package com.zendania.xjkb.view;

public interface ViewBaseAction {

    /** 显示view */
    public void show();

    /** 隐藏view */
    public void hide();
}
