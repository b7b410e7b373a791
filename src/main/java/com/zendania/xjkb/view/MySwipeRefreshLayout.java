package com.zendania.xjkb.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * A pull-to-refresh layout that can also start a refresh from code, as if the user had pulled.
 */
public class MySwipeRefreshLayout extends SwipeRefreshLayout {

	private OnRefreshListener listener;

	public MySwipeRefreshLayout(Context context) {
		super(context);
	}

	public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setOnRefreshListener(OnRefreshListener listener) {
		super.setOnRefreshListener(listener);
		this.listener = listener;
	}

	/**
	 * 自动刷新: shows the spinner and tells the listener to reload.
	 */
	public void autoRefresh() {
		setRefreshing(true);
		if (listener != null) {
			listener.onRefresh();
		}
	}
}
