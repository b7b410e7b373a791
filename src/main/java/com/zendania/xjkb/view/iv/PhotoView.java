package com.zendania.xjkb.view.iv;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that, once enable() is called, zooms: pinch to scale (1x to 4x), double tap to
 * zoom in 2x or back out, drag to move while zoomed. A single tap still clicks. While zoomed the
 * parent (a ViewPager) does not take the touches.
 */
public class PhotoView extends ImageView {

	private static final float MAX_SCALE = 4f;
	private boolean isEnable = false;
	private float scale = 1f;
	private ScaleType baseScaleType;
	private Matrix matrix = new Matrix();
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public PhotoView(Context context) {
		super(context);
		init();
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (scale > 1f) {
					scale = 1f;
					setScaleType(baseScaleType);
				} else {
					zoom(2f, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (scale > 1f) {
					matrix.postTranslate(-distanceX, -distanceY);
					setImageMatrix(matrix);
					return true;
				}
				return false;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}
		});
	}

	/**
	 * 开启缩放
	 */
	public void enable() {
		isEnable = true;
	}

	/**
	 * Scales by factor around (x, y), kept within 1x..MAX_SCALE. Zooming starts from the picture
	 * as the scale type shows it, and back at 1x that scale type is restored.
	 */
	private void zoom(float factor, float x, float y) {
		if (scale == 1f) {
			baseScaleType = getScaleType();
			matrix.set(getImageMatrix());
			setScaleType(ScaleType.MATRIX);
		}
		float next = Math.min(scale * factor, MAX_SCALE);
		if (next < 1.01f) {
			next = 1f;
		}
		matrix.postScale(next / scale, next / scale, x, y);
		scale = next;
		if (scale == 1f) {
			setScaleType(baseScaleType);
		} else {
			setImageMatrix(matrix);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnable) {
			return super.onTouchEvent(event);
		}
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(scale > 1f);
		}
		return true;
	}
}
