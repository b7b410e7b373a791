package com.zendania.xjkb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A moving sea wave: one period of a sine curve across the width, filled below, shifting a little
 * on each frame.
 */
public class WaveView extends View {

	protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected float speed = 0.15f;
	private final Path path = new Path();
	private float phase;

	public WaveView(Context context) {
		this(context, null);
	}

	public WaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0x8032C3FF);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		path.reset();
		path.moveTo(0, h);
		for (int x = 0; x <= w; x += 4) {
			path.lineTo(x, (float) (h / 2 + h / 4 * Math.sin(2 * Math.PI * x / Math.max(w, 1) + phase)));
		}
		path.lineTo(w, h);
		path.close();
		canvas.drawPath(path, paint);
		phase += speed;
		postInvalidateOnAnimation();
	}
}
