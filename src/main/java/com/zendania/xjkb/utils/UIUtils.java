/*
 * Static helpers that reach the application's context and main-thread handler through
 * BaseApplication. They convert dp to pixels, report request failures, start activities, detach
 * views and crop bitmaps to circles.
 */
package com.zendania.xjkb.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.zendania.xjkb.BaseApplication;
import com.zendania.xjkb.lv.utils.ErrorUtils;

/**
 * UI helpers over the application's context and main-thread handler.
 */
public class UIUtils {

	public static Context getContext() {
		return BaseApplication.getContext();
	}

	public static Handler getHandler() {
		return BaseApplication.getHandler();
	}

	public static int dip2px(int dip) {
		float density = getContext().getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel, e.g. 3 dip at density 1.5 gives
		// 4.5 + 0.5 = 5.
		return (int) (dip * density + 0.5f);
	}

	/** Closes the loading dialog, if any, and shows the failure text for the error. */
	public static void loadonFailure(String err, Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// String.valueOf turns a null error into the text "null" before ErrorUtils maps it to a
		// message.
		BaseApplication.showToast(ErrorUtils.getMess(String.valueOf(err)));
	}

	public static void startActivity(Context context, Intent intent) {
		// Starting an activity from a context that is not an Activity needs
		// FLAG_ACTIVITY_NEW_TASK, or Android throws.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * Lets the view be added to another parent; adding a view that still has a parent throws.
	 */
	public static void removeParentView(View view) {
		if (view != null && view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}

	/** The bitmap cut to a circle, its diameter the shorter side. */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		// The shader is anchored at the top-left, so a 200x100 bitmap gives a 100x100 circle cut
		// from its left square.
		new Canvas(out).drawCircle(size / 2f, size / 2f, size / 2f, paint);
		return out;
	}
}
