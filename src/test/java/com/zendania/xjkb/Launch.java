package com.zendania.xjkb;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import stubserver.BackendStub;

/**
 * The start command (see README): starts the backend stand-in, launches the app as the Android launcher
 * would, and prints what the screen shows. -Dsteps="type phoneNumber 13800000000; tap 登录; ..." acts as a
 * user between screens: "type ID TEXT", "click ID", "tap TEXT" (a view or list row showing TEXT, a list row first;
 * on the screen, else in a dialog or popup), "back". As Android does, the screen left is paused and stopped, and a
 * finished screen is destroyed and hands its result to the screen below, which comes back on top.
 * Not a test: surefire runs it only when named with -Dtest=Launch.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	private ActivityController<? extends Activity> current;
	private final Deque<ActivityController<? extends Activity>> back = new ArrayDeque<>();
	/** The request of each screen started for a result, to hand the result back to the screen below. */
	private final Map<Activity, IntentForResult> requests = new HashMap<>();

	@Test
	public void launch() throws Exception {
		BackendStub.start();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		current = Robolectric.buildActivity(
				Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup();
		settle();
		for (String step : System.getProperty("steps", "").split(";")) {
			String[] w = step.trim().split(" ", 3);
			if (w[0].isEmpty()) {
				continue;
			}
			System.out.println("> " + step.trim());
			View v = w[0].equals("tap") ? withText(step.trim().substring(4)) : w[0].equals("back") ? null : find(w[1]);
			if (v == null && !w[0].equals("back")) {
				System.out.println("nothing found: " + step.trim());
			} else if (w[0].equals("type")) {
				((TextView) v).setText(w[2]);
			} else if (w[0].equals("click")) {
				v.performClick();
			} else if (w[0].equals("tap")) {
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
				current.get().onBackPressed();
			}
			settle();
		}
	}

	private View find(String idName) {
		int id = current.get().getResources().getIdentifier(idName, "id", current.get().getPackageName());
		View v = current.get().findViewById(id);
		Dialog d = ShadowDialog.getLatestDialog();
		return v != null || d == null ? v : d.findViewById(id);
	}

	/** The view that shows text: on the screen, else in the shown dialog, else in the shown popup. */
	private View withText(String text) {
		View v = withText(current.get().getWindow().getDecorView(), text);
		Dialog d = ShadowDialog.getLatestDialog();
		if (v == null && d != null && d.isShowing()) {
			v = withText(d.getWindow().getDecorView(), text);
		}
		return v != null || popup() == null ? v : withText(popup().getContentView(), text);
	}

	/** The popup window shown now, or null. */
	private static PopupWindow popup() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return popup != null && popup.isShowing() ? popup : null;
	}

	/** The first view in v that shows text, a list row before any other. */
	private static View withText(View v, String text) {
		if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString().trim())) {
			return v;
		}
		View found = null;
		if (v instanceof ViewGroup && !hiddenPage(v)) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View in = withText(((ViewGroup) v).getChildAt(i), text);
				if (in != null && (found == null || inList(in) && !inList(found))) {
					found = in;
				}
			}
		}
		return found;
	}

	/** A page of a pager other than the one that it shows. */
	private static boolean hiddenPage(View v) {
		return v.getParent() instanceof ViewPager && v.getLeft() != ((View) v.getParent()).getScrollX();
	}

	private static boolean inList(View v) {
		return v.getParent() instanceof AdapterView || v.getParent() instanceof View && inList((View) v.getParent());
	}

	/** Lets the app work for a few seconds (timers and replies), follows the screens it opens, prints the screen. */
	private void settle() throws Exception {
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(30);
			frame(current.get().getWindow().getDecorView());
			if (popup() != null) {
				frame(popup().getContentView().getRootView());
			}
			IntentForResult next = shadowOf(current.get()).getNextStartedActivityForResult();
			if (next != null && next.intent.getComponent() != null) {
				current.pause();
				ActivityController<? extends Activity> started = Robolectric.buildActivity(Class.forName(
						next.intent.getComponent().getClassName()).asSubclass(Activity.class), next.intent).setup();
				back.push(current.stop());
				current = started;
				if (next.requestCode >= 0) {
					requests.put(started.get(), next);
				}
			}
			back.stream().filter(below -> below.get().isFinishing()).forEach(ActivityController::destroy);
			back.removeIf(below -> below.get().isFinishing());
			while (current.get().isFinishing() && !back.isEmpty()) {
				ActivityController<? extends Activity> finished = current.pause();
				current = back.pop().restart();
				IntentForResult request = requests.remove(finished.get());
				if (request != null) {
					shadowOf(current.get()).receiveResult(request.intent,
							shadowOf(finished.get()).getResultCode(), shadowOf(finished.get()).getResultIntent());
				}
				current.resume();
				finished.stop().destroy();
			}
		}
		StringBuilder screen = new StringBuilder("== " + current.get().getClass().getSimpleName() + "\n");
		texts(current.get().getWindow().getDecorView(), screen);
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			screen.append("== dialog\n");
			texts(d.getWindow().getDecorView(), screen);
		}
		if (popup() != null) {
			screen.append("== popup\n");
			texts(popup().getContentView(), screen);
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			screen.append("== toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		System.out.print(screen);
	}

	/** Draws a frame of a window, as a phone does, so that a scroll under way (a pager's page change) goes on. */
	private static void frame(View root) {
		if (root.getWidth() > 0 && root.getHeight() > 0) {
			root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
		}
	}

	private static void texts(View v, StringBuilder out) {
		if (!v.isShown() || hiddenPage(v)) {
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
