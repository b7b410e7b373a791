package com.zendania.xjkb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.zendania.xjkb.lv.utils.Pullable;

/**
 * The pullable content of a PullToRefreshLayout. Its child is measured at full height, so lists
 * inside it show all their rows and the scroll view scrolls them.
 */
public class MyScrollView extends ScrollView implements Pullable {

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void measureChildWithMargins(View child, int widthSpec, int widthUsed, int heightSpec, int heightUsed) {
		MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
		int childWidth = getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight()
				+ lp.leftMargin + lp.rightMargin + widthUsed, lp.width);
		child.measure(childWidth, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}

	@Override
	public boolean canPullDown() {
		return getScrollY() == 0;
	}

	@Override
	public boolean canPullUp() {
		return getChildCount() == 0 || getScrollY() >= getChildAt(0).getHeight() - getMeasuredHeight();
	}
}
