/*
 * Gives a button a short horizontal squeeze-and-release press effect. It first narrows the button
 * to 90% of its width about its centre over 300 ms. A Handler then starts a second animation that
 * widens it back to full size over another 300 ms. The Handler is bound to the calling thread's
 * looper.
 */
package com.zendania.xjkb.animation;

import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;

public class ProjectAnimation {
	/**
	 * Created on the first call and shared by every later call and every button, so duration and
	 * fill are set again each time.
	 */
	private static ScaleAnimation animation;

	public static void buttonAnimation(final Button button) {
		if (animation == null) {

			animation = new ScaleAnimation(1f, 0.9f, 1f, 1f,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
					0.5f);
		}
		animation.setDuration(300);
		animation.setFillAfter(true);
		button.startAnimation(animation);
		// The 300 ms delay equals the squeeze duration, so the release starts just as the squeeze
		// ends and the fill-after state is replaced.
		new Handler().postDelayed(new Runnable() {
			private ScaleAnimation animation2;

			@Override
			public void run() {
				if (animation2 == null) {
					animation2 = new ScaleAnimation(0.9f, 1f, 1f, 1f,
							Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
							0.5f);
				}
				animation2.setDuration(300);
				animation2.setFillAfter(true);
				button.startAnimation(animation2);

			}
		}, 300);
	}
}
