package com.zendania.xjkb.messagwView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Two children: the back view (first) and the front view (last). Opening slides the front view
 * left by the back view's width, showing the back view; closing slides it back.
 */
public class SwipeLayout extends FrameLayout implements SwipeLayoutInterface {

    public enum Status {
        Open, Close
    }

    private Status status = Status.Close;

    public SwipeLayout(Context context) {
        super(context);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void close() {
        getChildAt(getChildCount() - 1).setTranslationX(0);
        status = Status.Close;
    }

    @Override
    public void open() {
        View back = getChildAt(0);
        getChildAt(getChildCount() - 1).setTranslationX(-back.getWidth());
        status = Status.Open;
    }

    @Override
    public Status getCurrentStatus() {
        return status;
    }
}
