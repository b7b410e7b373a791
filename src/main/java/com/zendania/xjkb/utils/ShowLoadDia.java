/*
 * Holds the single loading dialog in a static field. show replaces any dialog already open, and
 * dimiss closes it and forgets it.
 */
package com.zendania.xjkb.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zendania.xjkb.R;

/**
 * The one loading dialog shown while a request runs.
 */
public class ShowLoadDia {
	private static Dialog dialog;

	public static void show(Context context, String msg) {
		// Closes the previous dialog first, so repeated calls never stack dialogs.
		dimiss();
		dialog = new Dialog(context, R.style.dialog);
		View view = View.inflate(context, R.layout.loading_dialog, null);
		((TextView) view.findViewById(R.id.tv_dialoginfo)).setText(msg);
		// A tap outside does not close it; only dimiss does.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(view);
		dialog.show();
	}

	public static void show(Context context) {
		show(context, "正在加载...");
	}

	public static void dimiss() {
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Cleared in every case, so the next dimiss is a no-op.
		dialog = null;
	}
}
