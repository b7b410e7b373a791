/*
 * A reusable title bar that inflates its layout into itself and exposes the back button, the title
 * text and the background color. finish wires the back button so it steps back through an attached
 * WebView's history before falling back to the activity's back handling.
 */
package com.zendania.xjkb.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendania.xjkb.R;
import com.zendania.xjkb.utils.UIUtils;

/**
 * 可以复用的标签头
 */
public class MyRelativelayout extends RelativeLayout{

	private RelativeLayout rtl_title;
	private WebView webview;
	public ImageButton ib_register;
	public TextView tv_register;
	public MyRelativelayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initUI();
	}

	public MyRelativelayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUI();
	}

	public MyRelativelayout(Context context) {
		super(context);
		initUI();
	}
	public void initUI(){
		// Inflates with the context from UIUtils rather than the constructor's context, attaching
		// the layout as this view's child.
		View view = View.inflate(UIUtils.getContext(), R.layout.myrelativlayout, this);
		 ib_register = (ImageButton) view.findViewById(R.id.ib_register);
		 tv_register = (TextView) view.findViewById(R.id.tv_register);
		rtl_title = (RelativeLayout) view.findViewById(R.id.rtl_title);
	}
	public void setText(String s){
		tv_register.setText(s);
	}
	public TextView getTv(){
		return tv_register;
	}
	//设置头颜色
	public void setTitleRelativeLayout(int intcolor) {
		rtl_title.setBackgroundColor(intcolor);
	}
	//设置退出事件
	public void finish(final Activity activity) {
			
			// webview is read at click time, so setWebView may be called before or after this.
			ib_register.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (webview != null) {
						if (webview.canGoBack()) {
							webview.goBack();
						} else {
							activity.onBackPressed();
						}
					} else {
						activity.onBackPressed();
					}
				}
			});
		
	}

	public void setWebView(WebView webview) {
		this.webview=webview;
	}
	

}
