/*
 * Decides from the list's first and last visible children whether a PullToRefreshLayout may start
 * a pull. PullableExpandableListView uses the same two static checks.
 */
package com.zendania.xjkb.lv.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that can be pulled down at its top and up at its end (also when empty).
 */
public class PullableListView extends ListView implements Pullable {

	public PullableListView(Context context) {
		super(context);
	}

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean canPullDown() {
		return atTop(this);
	}

	@Override
	public boolean canPullUp() {
		return atEnd(this);
	}

	static boolean atTop(ListView list) {
		// The list counts as at the top only when row 0 is visible and its top is not scrolled
		// above the list's top edge.
		return list.getCount() == 0 || list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= 0;
	}

	static boolean atEnd(ListView list) {
		// The list counts as at the end only when the last row is visible and its bottom lies
		// within the list's measured height.
		return list.getCount() == 0 || list.getLastVisiblePosition() == list.getCount() - 1
				&& list.getChildAt(list.getChildCount() - 1).getBottom() <= list.getMeasuredHeight();
	}
}
