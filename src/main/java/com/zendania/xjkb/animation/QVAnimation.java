package com.zendania.xjkb.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Grows or shrinks a view's height, in px, from one value to another (opening and closing a card).
 * setVHW names the view and the two heights before each start.
 */
public class QVAnimation extends Animation {

	private View view;
	private int fromHeight;
	private int toHeight;

	public QVAnimation() {
		setDuration(500);
	}

	public void setVHW(View view, int fromHeight, int toHeight) {
		this.view = view;
		this.fromHeight = fromHeight;
		this.toHeight = toHeight;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		view.getLayoutParams().height = (int) (fromHeight + (toHeight - fromHeight) * interpolatedTime);
		view.requestLayout();
	}
}
