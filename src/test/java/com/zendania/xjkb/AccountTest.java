/*
 * Drives the app's account flows end to end through its real screens under Robolectric: cold start
 * routing, login, registration, password reset, logout, the update download, incoming chat
 * messages and their error paths. Each test builds an activity, fills and clicks views by id with
 * the base-class helpers, and pumps the main looper until an asynchronous reply has landed. It
 * then follows the intent that screen started with next. BackendStub hands out the SMS codes and
 * can be reset mid-test to drop sessions. The app's preferences store is where the tests check
 * what was saved, and a second phone is played by posting straight to the backend with post.
 */
package com.zendania.xjkb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMChatManager;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.zendania.xjkb.service.DownLoadService;
import com.zendania.xjkb.utils.MD5Utils;
import com.zendania.xjkb.utils.ShareedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubserver.BackendStub;

/** Issue 5: the start and the account jobs, tried through the screens against the backend stand-in. */
public class AccountTest extends AccountTestBase {
	/**
	 * A number the register flow accepts: asking a code for it gets an SMS from BackendStub, while
	 * PHONE gets the already-registered toast in codesAndPasswordsAreChecked.
	 */
	private static final String NEW_PHONE = "13500135000";

	/**
	 * Fetched on each call rather than kept in a field, because resetState sets
	 * ShareedPreferencesUtils.sp to null before every test.
	 */
	private static SharedPreferences sp() {
		return ShareedPreferencesUtils.getSp();
	}

	/**
	 * Cold-starts the app and asserts that the splash hands off to expected. The splash's delayed
	 * routing only runs because until advances the looper clock by 200 ms per round; waitFor alone
	 * would only run tasks already due. Which screen the splash picks depends on the stored login
	 * state, so the same call checks both branches.
	 */
	private static <T extends android.app.Activity> T start(Class<T> expected) {
		SplashPicActivity splash = Robolectric.buildActivity(SplashPicActivity.class).setup().get();
		until(() -> splash.isFinishing());
		return next(splash, expected);
	}

	/**
	 * Same steps as AppTestBase.login, but on a login screen that is already open, with any phone
	 * and password, as needed after registering or resetting a password.
	 */
	private static HomeActivity logIn(LoginActivity login, String phone, String password) {
		type(login, R.id.phoneNumber, phone);
		type(login, R.id.loginPassword, password);
		click(login, R.id.loginBTLogin);
		// peek leaves the intent queued, so next can still take it and check its class.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		return next(login, HomeActivity.class);
	}

	@Test
	public void startShowsLoginThenHomeOnceLoggedIn() {
		// The first start has no stored login and lands on Login; after logging in, a second cold
		// start must go straight to Home.
		logIn(start(LoginActivity.class), PHONE, PASSWORD);
		start(HomeActivity.class);
	}

	@Test
	public void loginKeepsTheSessionAndOpensHome() {
		login();
		// The login reply's fields are saved in preferences, the chat client is signed in under
		// the same user id, and the password itself is never stored.
		assertEquals("10001", sp().getString("userid", ""));
		assertFalse(sp().getString("sessionid", "").isEmpty());
		assertEquals("小明爸爸", sp().getString("nickname", ""));
		assertEquals("S1", sp().getString("schoolid", ""));
		assertEquals("10001", EMClient.getInstance().getCurrentUser());
		assertFalse(sp().contains("password"));
	}

	@Test
	public void registerThenLogInWithTheNewAccount() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		tap(login, "注册账号");
		RegisterActivity register = next(login, RegisterActivity.class);
		type(register, R.id.et_phonenumber, NEW_PHONE);
		click(register, R.id.tv_yanzhengma);
		// The code request goes out on a background thread, so the test waits until BackendStub
		// has recorded an SMS for this number before reading it back as the user would.
		waitFor(() -> BackendStub.lastSms(NEW_PHONE) != null);
		type(register, R.id.et_yzm, BackendStub.lastSms(NEW_PHONE));
		type(register, R.id.et_password, "abc123");
		click(register, R.id.bt_login_1);
		waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
		DetailInfoActivity detail = next(register, DetailInfoActivity.class);
		type(detail, R.id.et_nickname, "小丽妈妈");
		// The date field opens a dialog whose finish button confirms the pick; the spinner is
		// filled asynchronously and the form is submitted only once it holds 7 entries.
		click(detail, R.id.et_date);
		clickInDialog(R.id.bt_finish);
		waitFor(() -> detail.<android.widget.Spinner>findViewById(R.id.spinner).getCount() == 7);
		click(detail, R.id.bt_finish);
		// Both register and detail must finish, which leaves the original login screen open
		// underneath (checked below) to log in with the new account.
		until(() -> register.isFinishing() && detail.isFinishing());
		assertEquals("注册成功，请登录", toast());
		assertFalse(login.isFinishing());
		logIn(login, NEW_PHONE, "abc123");
	}

	@Test
	public void forgotPasswordSetsANewOne() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		tap(login, "忘记密码");
		FindPSW find = next(login, FindPSW.class);
		type(find, R.id.et_findPhoneOrEmail, PHONE);
		click(find, R.id.tv_obtain_confirmCode);
		waitFor(() -> BackendStub.lastSms(PHONE) != null);
		type(find, R.id.et_confirm_code, BackendStub.lastSms(PHONE));
		click(find, R.id.btn_next);
		waitFor(() -> shadowOf(find).peekNextStartedActivity() != null);
		ResetPSW reset = next(find, ResetPSW.class);
		assertEquals(PHONE, text(reset, R.id.tv_acountPhone));
		type(reset, R.id.et_newPassword, "654321");
		type(reset, R.id.et_confirmPassword, "654321");
		tap(reset, "完成");
		// Both reset screens close and the login screen stays. The old password is then refused
		// with the wrong-password toast, and only the new one opens Home.
		until(() -> reset.isFinishing() && find.isFinishing());
		assertEquals("密码重置成功", toast());

		type(login, R.id.phoneNumber, PHONE);
		type(login, R.id.loginPassword, PASSWORD);
		click(login, R.id.loginBTLogin);
		waitFor(() -> "密码错误".equals(toast()));
		logIn(login, PHONE, "654321");
	}

	@Test
	public void logOutReturnsToLoginAndTheNextStartShowsIt() {
		HomeActivity home = login();
		tab(home, R.id.rb_4);
		click(home, R.id.rlt_exit);
		until(() -> home.isFinishing());
		next(home, LoginActivity.class);
		// The default is true, so this fails both when the flag is still true and when the logout
		// removed the key instead of writing false.
		assertFalse(sp().getBoolean("islogin", true));
		start(LoginActivity.class);
	}

	@Test
	public void updateAtStartDownloadsTheNewVersionWithItsNotification() {
		HomeActivity home = login();
		// Right after login the backend offers a newer version than the installed one, which opens
		// the update dialog.
		waitFor(() -> dialog() != null && dialog().isShowing());
		assertEquals("发现新版本", ((android.widget.TextView) dialog().findViewById(R.id.tv_titls)).getText().toString());
		clickInDialog(R.id.bt_sure);
		assertEquals("正在通知栏中下载", toast());
		// Robolectric only records the service start, so the test builds DownLoadService itself
		// from the same intent and calls onStartCommand.
		Intent download = shadowOf(home).getNextStartedService();
		assertEquals(DownLoadService.class.getName(), download.getComponent().getClassName());

		// The download's reply waits for the main looper, so its notification is seen before it ends.
		Robolectric.buildService(DownLoadService.class, download).create().get().onStartCommand(download, 0, 1);
		NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 100 is the download progress. It is present while the download runs and
		// gone once appname is written and the APK file exists.
		assertTrue(shadowOf(notifications).getNotification(100) != null);
		waitFor(() -> !sp().getString("appname", "").isEmpty());
		File apk = new File("/sdcard/" + sp().getString("appname", ""));
		assertTrue(apk.length() > 0);
		apk.delete();
		assertNull(shadowOf(notifications).getNotification(100));
		// When the download ends, the install intent is started from the application context with
		// the APK mime type.
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void updateRowSaysLatestWhenTheInstalledVersionIsCurrent() throws Exception {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		PackageInfo info = pm.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0);
		// With versionCode raised to 2 and written back as the installed package, the version
		// check in UpdateVersionActivity reports the latest-version text. With the default code,
		// the update test above gets the new-version dialog instead.
		info.versionCode = 2;
		shadowOf(pm).installPackage(info);
		HomeActivity home = login();
		tab(home, R.id.rb_4);
		click(home, R.id.rl_updataversion);
		UpdateVersionActivity update = next(home, UpdateVersionActivity.class);
		click(update, R.id.rl_updataversion);
		// until rather than waitFor, so that any delayed work posted by the check also gets to
		// run.
		until(() -> "已经是最新版本".equals(text(update, R.id.tv_newed)));
	}

	@Test
	public void eachMessageOfABatchIsHandledAndPlainTextOnlyBroadcast() throws Exception {
		HomeActivity home = login();
		List<EMMessage> batch = new ArrayList<>();
		// A batch of two: a plain text and a JSON bind request, whose option text the app must
		// show as a notification.
		for (String text : new String[] {"你好", "{\"type\":\"bindrequest\",\"option\":\"小刚妈妈请求绑定您的机器人\"}"}) {
			EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
			message.addBody(new EMTextMessageBody(text));
			batch.add(message);
		}
		// The listeners list is private in EMChatManager. Reading it by reflection lets the test
		// call onMessageReceived on every listener the app registered, as the SDK would on
		// delivery.
		Field listeners = EMChatManager.class.getDeclaredField("listeners");
		listeners.setAccessible(true);
		for (EMMessageListener listener : (List<EMMessageListener>) listeners.get(EMClient.getInstance().chatManager())) {
			listener.onMessageReceived(batch);
		}
		NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("小刚妈妈请求绑定您的机器人", shadowOf(shadowOf(notifications).getNotification(100)).getContentText().toString());
		// Counts broadcasts with the app's push action; two means one per message of the batch.
		assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "com.zendania.xjkb.msgs_tuisong".equals(i.getAction())).count());
	}

	// ---- error paths

	@Test
	public void wrongPasswordOrEmptyFieldsShowTheirMessages() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Empty fields are checked before any request, so the toast is already there without
		// waiting.
		click(login, R.id.loginBTLogin);
		assertEquals("用户名或者密码不能为空", toast());
		type(login, R.id.phoneNumber, PHONE);
		type(login, R.id.loginPassword, "000000");
		click(login, R.id.loginBTLogin);
		waitFor(() -> "密码错误".equals(toast()));
		// A wrong password must not start any screen.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void loginElsewhereAsksToForceAndEndsTheOtherSession() {
		// Another device logs in first without forcing ("login" "0"), so this phone's login finds
		// a live session elsewhere and the app asks whether to force.
		post("login_parent", "loginname", PHONE, "loginpwd", MD5Utils.encode(PASSWORD), "deviceid", "other-phone", "login", "0");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.phoneNumber, PHONE);
		type(login, R.id.loginPassword, PASSWORD);
		click(login, R.id.loginBTLogin);
		waitFor(() -> dialog() != null && dialog().findViewById(R.id.tv_content) != null);
		assertTrue(((android.widget.TextView) dialog().findViewById(R.id.tv_content)).getText().toString().endsWith("是否强制登录"));
		clickInDialog(R.id.bt_sure);
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		HomeActivity home = next(login, HomeActivity.class);

		// now the other phone forces its login: this phone's next call gets 1003 and goes to Login
		post("login_parent", "loginname", PHONE, "loginpwd", MD5Utils.encode(PASSWORD), "deviceid", "other-phone", "login", "1");
		// onRefresh makes a backend call with this phone's session, which now gets the other-login
		// reply.
		home.onRefresh();
		waitFor(() -> home.isFinishing());
		next(home, LoginActivity.class);
	}

	@Test
	public void expiredSessionGoesBackToLogin() {
		HomeActivity home = login();
		// Resetting the backend forgets every session, so the next call with the stored session id
		// counts as expired.
		BackendStub.reset();
		home.onRefresh();
		waitFor(() -> home.isFinishing());
		assertEquals("登录已失效，请重新登录", toast());
		next(home, LoginActivity.class);
		// The logout on expiry also clears the stored login flag, so the next cold start would
		// show Login.
		assertFalse(sp().getBoolean("islogin", true));
	}

	@Test
	public void codesAndPasswordsAreChecked() {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		click(register, R.id.tv_yanzhengma);
		assertEquals("手机号码不能为空！", toast());
		type(register, R.id.et_phonenumber, PHONE);
		click(register, R.id.tv_yanzhengma);
		waitFor(() -> "该手机号已注册".equals(toast()));

		type(register, R.id.et_phonenumber, NEW_PHONE);
		click(register, R.id.tv_yanzhengma);
		waitFor(() -> BackendStub.lastSms(NEW_PHONE) != null);
		String code = BackendStub.lastSms(NEW_PHONE);
		// Changes only the sixth character so the code is surely wrong: "123456" ends in '6',
		// which is not '0', so "123450" is typed, while "123450" would become "123451". This
		// assumes the code has at least six characters.
		type(register, R.id.et_yzm, code.substring(0, 5) + (code.charAt(5) == '0' ? '1' : '0'));
		type(register, R.id.et_password, "abc123");
		click(register, R.id.bt_login_1);
		waitFor(() -> "验证码错误".equals(toast()));
		assertNull(shadowOf(register).getNextStartedActivity());

		// ResetPSW is opened directly with the extras FindPSW would pass, because the mismatch
		// check runs before any request and toasts at once.
		ResetPSW reset = Robolectric.buildActivity(ResetPSW.class,
				new Intent().putExtra("phoneNumber", PHONE).putExtra("message_code", "123456")).setup().get();
		type(reset, R.id.et_newPassword, "654321");
		type(reset, R.id.et_confirmPassword, "654320");
		tap(reset, "完成");
		assertEquals("两次输入的密码不一致", toast());
	}
}
