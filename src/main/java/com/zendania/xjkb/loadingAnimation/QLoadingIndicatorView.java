/*
 * Hosts a CircleLoading drawable as this view's content. The view is the drawable's callback,
 * gives it bounds equal to its own size and draws it in onDraw. The running flag makes start and
 * stop run once per change of shown state.
 */
package com.zendania.xjkb.loadingAnimation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.zendania.xjkb.drawanimator.CircleLoading;

/**
 * The small loading indicator shown while a list refreshes: it draws the pulsing CircleLoading and
 * runs its animation only while the view is shown.
 */
public class QLoadingIndicatorView extends View {

	private final CircleLoading loading = new CircleLoading();
	private boolean running;

	public QLoadingIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		loading.setPaintcolor(0xFF1E88E5);
		loading.setCallback(this);
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
		// Without this check the view would ignore invalidation from the drawable, and the
		// animation frames would not redraw.
		return who == loading || super.verifyDrawable(who);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		loading.setBounds(0, 0, w, h);
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		animate(isShown());
	}

	@Override
	protected void onDetachedFromWindow() {
		animate(false);
		super.onDetachedFromWindow();
	}

	private void animate(boolean run) {
		if (run && !running) {
			loading.start();
		} else if (!run && running) {
			loading.stop();
		}
		running = run;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Restoring to the saved count undoes any canvas change the drawable leaves behind.
		int count = canvas.save();
		loading.draw(canvas);
		canvas.restoreToCount(count);
	}
}
