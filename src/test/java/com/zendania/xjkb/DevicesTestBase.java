package com.zendania.xjkb;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.dtr.zxing.activity.CaptureActivity;
import com.hyphenate.chat.EMCallStateChangeListener.CallState;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;

import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.stream.Collectors;

/** What the robot tests share: the user's taps, the dashboard, what reached the robot. */
public abstract class DevicesTestBase extends AppTestBase {


	/** A shown view with the text, in the screen or the dialog on top, or null. */
	static View shown(View root, String text) {
		if (root.isShown() && root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = shown(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static Dialog dialogWith(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() && shown(d.getWindow().getDecorView(), text) != null ? d : null;
	}

	/** Waits for the dialog with the text, then taps its button. */
	static void answer(String text, String button) {
		waitFor(() -> dialogWith(text) != null);
		View v = shown(dialogWith(text).getWindow().getDecorView(), button);
		assertTrue(v.performClick());
	}

	static void tap(Activity activity, String text) {
		View v = shown(activity.getWindow().getDecorView(), text);
		while (!v.isClickable()) {
			v = (View) v.getParent();
		}
		assertTrue(v.performClick());
		waitFor(() -> true);
	}

	/** Home's add button, then the code typed in for the camera. */
	static CaptureActivity scan(HomeActivity home, String code) {
		click(home, R.id.imageButton1);
		CaptureActivity scan = next(home, CaptureActivity.class);
		type(scan, R.id.et_capture_code, code);
		click(scan, R.id.btn_capture_confirm);
		return scan;
	}

	static Activity meTab(HomeActivity home) {
		home.findViewById(R.id.rb_4).performClick();
		waitFor(() -> true);
		return home;
	}

	/** Taps a cell of the robot dashboard on Home. */
	static void cell(HomeActivity home, int position) {
		waitFor(() -> home.findViewById(R.id.gv_list) != null);
		GridView grid = home.findViewById(R.id.gv_list);
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		waitFor(() -> true);
	}

	/** The commands sent to the robot, oldest first. */
	static List<String> sent() {
		return EMClient.getInstance().chatManager().outbox.stream().filter(m -> "kb0001".equals(m.getTo()))
				.map(m -> ((EMCmdMessageBody) m.getBody()).action()).collect(Collectors.toList());
	}

	static String last() {
		List<String> all = sent();
		return all.get(all.size() - 1);
	}

	static CallState state() {
		return EMClient.getInstance().callManager().getCallState();
	}

	static void touch(Activity a, int id, int action) {
		a.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 1, 1, 0));
	}

}
