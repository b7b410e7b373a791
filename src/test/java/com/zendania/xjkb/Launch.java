package com.zendania.xjkb;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import stubserver.BackendStub;

/**
 * The start command (see README): starts the backend stand-in, launches the app as the Android launcher
 * would, and prints what the screen shows. -Dsteps="type phoneNumber 13800000000; tap 登录; ..." acts as a
 * user between screens: "type ID TEXT", "click ID", "tap TEXT" (a view or list row showing TEXT), "back".
 * Not a test: surefire runs it only when named with -Dtest=Launch.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	private Activity current;
	private final Deque<Activity> back = new ArrayDeque<>();

	@Test
	public void launch() throws Exception {
		BackendStub.start();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		current = Robolectric.buildActivity(
				Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
		settle();
		for (String step : System.getProperty("steps", "").split(";")) {
			String[] w = step.trim().split(" ", 3);
			if (w[0].isEmpty()) {
				continue;
			}
			System.out.println("> " + step.trim());
			if (w[0].equals("type")) {
				((TextView) find(w[1])).setText(w[2]);
			} else if (w[0].equals("click")) {
				find(w[1]).performClick();
			} else if (w[0].equals("tap")) {
				View v = withText(current.getWindow().getDecorView(), step.trim().substring(4));
				Dialog d = ShadowDialog.getLatestDialog();
				if (v == null && d != null && d.isShowing()) {
					v = withText(d.getWindow().getDecorView(), step.trim().substring(4));
				}
				while (v != null && !v.isClickable() && v.getParent() instanceof View
						&& !(v.getParent() instanceof AdapterView)) {
					v = (View) v.getParent();
				}
				if (v.getParent() instanceof AdapterView) {
					AdapterView<?> list = (AdapterView<?>) v.getParent();
					int position = list.getPositionForView(v);
					list.performItemClick(v, position, list.getItemIdAtPosition(position));
				} else {
					v.performClick();
				}
			} else if (w[0].equals("back")) {
				current.onBackPressed();
			}
			settle();
		}
	}

	private View find(String idName) {
		int id = current.getResources().getIdentifier(idName, "id", current.getPackageName());
		View v = current.findViewById(id);
		Dialog d = ShadowDialog.getLatestDialog();
		return v != null || d == null ? v : d.findViewById(id);
	}

	private static View withText(View v, String text) {
		if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = withText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Lets the app work for a few seconds (timers and replies), follows the screens it opens, prints the screen. */
	private void settle() throws Exception {
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(30);
			Intent next = shadowOf(current).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				Activity started = Robolectric.buildActivity(
						Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
				back.push(current);
				current = started;
			}
			while (current.isFinishing() && !back.isEmpty()) {
				current = back.pop();
			}
		}
		StringBuilder screen = new StringBuilder("== " + current.getClass().getSimpleName() + "\n");
		texts(current.getWindow().getDecorView(), screen);
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			screen.append("== dialog\n");
			texts(d.getWindow().getDecorView(), screen);
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			screen.append("== toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		System.out.print(screen);
	}

	private static void texts(View v, StringBuilder out) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof EditText) {
			String name = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
			CharSequence t = ((EditText) v).getText();
			out.append("[").append(name).append(": ").append(t.length() > 0 ? t : ((EditText) v).getHint()).append("]\n");
		} else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
