package com.zendania.xjkb.lv.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * One button of a row's swipe menu: its width in px, title, title size in sp, title colour and
 * background.
 */
public class SwipeMenuItem {

	private Context mContext;
	private int width;
	private String title;
	private int titleSize = 14;
	private int titleColor = Color.WHITE;
	private Drawable background;

	public SwipeMenuItem(Context context) {
		mContext = context;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getTitleSize() {
		return titleSize;
	}

	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}

	public int getTitleColor() {
		return titleColor;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	public Drawable getBackground() {
		return background;
	}

	/**
	 * @param resId a drawable or colour resource
	 */
	public void setBackground(int resId) {
		background = mContext.getResources().getDrawable(resId);
	}
}
