/*
 * Keeps one shared status view, created on the first call to getSingleObject. It switches between
 * a loading state and two failure states by toggling an image, a progress bar and a text. The view
 * and its children are inflated once, as field initializers of that single instance.
 */
package com.zendania.xjkb.pager;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendania.xjkb.R;
import com.zendania.xjkb.utils.UIUtils;

public class LoadDataPager {
	private static LoadDataPager ldp = null;

	public static LoadDataPager getSingleObject() {
		if (ldp == null) {
			ldp = new LoadDataPager();
		}
		return ldp;
	}

	private final View view = View.inflate(UIUtils.getContext(),
			R.layout.loaddata_pager_layout, null);
	private ImageView iv_sb = (ImageView) view.findViewById(R.id.iv_sb);
	private ProgressBar pb_loading = (ProgressBar) view
			.findViewById(R.id.pb_loading);
	private TextView tv_loading = (TextView) view.findViewById(R.id.tv_loading);

	public View getView() {
		// The same view object is handed out again each time, and a view can have only one parent,
		// so it is first detached from any earlier parent.
		UIUtils.removeParentView(view);
		return view;
	}

	public void loading() {
		iv_sb.setVisibility(View.GONE);
		pb_loading.setVisibility(View.VISIBLE);
		tv_loading.setVisibility(View.VISIBLE);
		tv_loading.setText("正在加载…");
	}

	public void netErre() {
		iv_sb.setVisibility(View.VISIBLE);
		pb_loading.setVisibility(View.GONE);
		tv_loading.setVisibility(View.VISIBLE);
		tv_loading.setText("出问题了！");
	}

	/**
	 * Same visibility as the error state, with the image shown instead of the progress bar; only
	 * the message differs.
	 */
	public void noting() {
		iv_sb.setVisibility(View.VISIBLE);
		pb_loading.setVisibility(View.GONE);
		tv_loading.setVisibility(View.VISIBLE);
		tv_loading.setText("什么都没有！");
	}
}
