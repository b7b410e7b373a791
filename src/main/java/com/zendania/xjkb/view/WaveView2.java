package com.zendania.xjkb.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The second sea wave, laid over the first: lighter, and moving the other way.
 */
public class WaveView2 extends WaveView {

	public WaveView2(Context context) {
		this(context, null);
	}

	public WaveView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0x6080DEEA);
		speed = -0.1f;
	}
}
