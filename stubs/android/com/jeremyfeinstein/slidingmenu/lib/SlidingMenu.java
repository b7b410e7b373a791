// Stand-in for jfeinstein10's SlidingMenu library: a side menu lying behind the content. Opening it
// moves the content aside (leaving the behind offset of it in view); a swipe opens or closes it
// when the touch mode allows, and a tap on the moved content closes it.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnOpenedListener {
        void onOpened();
    }

    public interface OnCloseListener {
        void onClose();
    }

    private final FrameLayout behind;
    private final FrameLayout above;
    private int mode = LEFT;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int behindOffset;
    private boolean menuShowing;
    private float downX;
    private float downY;
    private final int touchSlop;
    private OnOpenListener onOpenListener;
    private OnOpenedListener onOpenedListener;
    private OnCloseListener onCloseListener;

    public SlidingMenu(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        behind = new FrameLayout(context);
        behind.setVisibility(INVISIBLE);
        above = new FrameLayout(context);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setContent(View view) {
        above.removeAllViews();
        above.addView(view);
    }

    public FrameLayout getContentFrame() {
        return above;
    }

    public void setMenu(View view) {
        behind.removeAllViews();
        behind.addView(view);
    }

    public FrameLayout getMenuFrame() {
        return behind;
    }

    public void setMode(int mode) {
        this.mode = mode;
        layoutMenu();
    }

    /**
     * MARGIN and FULLSCREEN act alike here, so a swipe starting anywhere opens the menu; the
     * library's margin mode takes only swipes that begin near the edge.
     */
    public void setTouchModeAbove(int touchModeAbove) {
        this.touchModeAbove = touchModeAbove;
    }

    public void setBehindOffset(int behindOffset) {
        this.behindOffset = behindOffset;
        layoutMenu();
    }

    private void layoutMenu() {
        LayoutParams params = (LayoutParams) behind.getLayoutParams();
        params.leftMargin = mode == RIGHT ? behindOffset : 0;
        params.rightMargin = mode == LEFT ? behindOffset : 0;
        behind.setLayoutParams(params);
        if (menuShowing) {
            above.setTranslationX(menuShift());
        }
    }

    private int menuShift() {
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        return (mode == LEFT ? 1 : -1) * (width - behindOffset);
    }

    public void setOnOpenListener(OnOpenListener listener) {
        onOpenListener = listener;
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        onOpenedListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        onCloseListener = listener;
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    /**
     * The content jumps to its place at once and onOpened fires straight after onOpen, where the
     * library scrolls the content and calls onOpened only when that scroll ends.
     */
    public void showMenu() {
        if (menuShowing) {
            return;
        }
        if (onOpenListener != null) {
            onOpenListener.onOpen();
        }
        menuShowing = true;
        behind.setVisibility(VISIBLE);
        above.setTranslationX(menuShift());
        if (onOpenedListener != null) {
            onOpenedListener.onOpened();
        }
    }

    public void showContent() {
        if (!menuShowing) {
            return;
        }
        if (onCloseListener != null) {
            onCloseListener.onClose();
        }
        menuShowing = false;
        above.setTranslationX(0);
        behind.setVisibility(INVISIBLE);
    }

    public void toggle() {
        if (menuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    private boolean onMovedContent(float x) {
        float left = above.getTranslationX();
        return menuShowing && x >= left && x <= left + getWidth();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return onMovedContent(downX);
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                return Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY)
                        && (menuShowing || touchModeAbove != TOUCHMODE_NONE);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Opening or closing is decided only when the finger lifts, so the content never follows a
        // drag as it does in the library.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float dx = (event.getX() - downX) * (mode == LEFT ? 1 : -1);
            if (dx > touchSlop && !menuShowing && touchModeAbove != TOUCHMODE_NONE) {
                showMenu();
            } else if ((dx < -touchSlop || Math.abs(dx) <= touchSlop) && menuShowing) {
                showContent();
            }
        }
        return true;
    }
}
