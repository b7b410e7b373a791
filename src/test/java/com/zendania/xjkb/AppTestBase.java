package com.zendania.xjkb;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zendania.xjkb.pager.UnbindEquepmentPager;
import com.zendania.xjkb.utils.ShareedPreferencesUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.BackendStub;

/** Runs the app under Robolectric against the backend stand-in, which answers over the JVM's proxy. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/** The parent account in stubs/server/seed.json. */
	public static final String PHONE = "13800138000";
	public static final String PASSWORD = "123456";

	@BeforeClass
	public static void startBackend() {
		BackendStub.start();
	}

	/** Each test is a new process of the app: its process-wide statics start afresh. */
	@Before
	public void resetState() throws ReflectiveOperationException {
		BackendStub.reset();
		ShareedPreferencesUtils.sp = null;
		BaseActivity.list.clear();
		Field pager = UnbindEquepmentPager.class.getDeclaredField("pager");
		pager.setAccessible(true);
		pager.set(null, null);
		UnbindEquepmentPager.isconnection = false;
		UnbindEquepmentPager.deviceid = null;
		UpdateVersionActivity.isload = false;
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	/** Runs the main looper until the condition holds: xUtils answers on its own threads and posts back. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The activity that the given one started last, created and shown. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " but got " + intent);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs the step while the network fails for the calls to the given api, as when the phone loses its connection. */
	public static void offline(String api, Runnable step) {
		ProxySelector proxies = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				return uri.getPath().endsWith("/" + api + ".do") ? List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1))) : proxies.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try {
			step.run();
		} finally {
			ProxySelector.setDefault(proxies);
		}
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		if (!view.performClick()) {
			throw new AssertionError("nothing handled the click");
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a view whether or not it has a click listener (its group may handle it). */
	public static void tap(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Logs the seeded parent in through the login screen, as a user would; returns the screen it opened. */
	public static HomeActivity login() {
		return login(PHONE);
	}

	/** Logs a seeded account in through the login screen; returns the screen it opened. */
	public static HomeActivity login(String phone) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.phoneNumber, phone);
		type(login, R.id.loginPassword, PASSWORD);
		click(login, R.id.loginBTLogin);
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		return next(login, HomeActivity.class);
	}
}
