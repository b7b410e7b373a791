/*
 * Robolectric tests that drive the app's shop through its views and check what a parent sees
 * there. Most tests log in, open the shop from Home's tab, then tap, type, drag and wait on lists
 * before checking shown texts, the extras of started activities, and toasts. The helpers at the
 * top build those steps: `tab` taps a radio child, `rows` waits for an exact adapter count, `pull`
 * makes a drag, and `pickRobot` answers the robot picker. Tests also read or set shared static
 * state: `BackendStub`'s last order, `ShadowToast` and `UpdateVersionActivity.isload`.
 */
package com.zendania.xjkb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dtr.zxing.activity.CaptureActivity;
import com.zendania.xjkb.convenientbanner.ConvenientBanner;
import com.zendania.xjkb.service.DownLoadService;
import com.zendania.xjkb.utils.QuerenDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Objects;

import stubserver.BackendStub;

/** The app shop (issue 9), from Home's 应用 tab. */
public class ShopTest extends AppTestBase {

	/** Logs the account in and taps Home's 应用 tab, which opens the shop on its recommend tab. */
	static ApplicationActivity shop(String phone) {
		// The shop is reached only through Home, so every helper call starts with a fresh login
		// for the given phone.
		HomeActivity home = login(phone);
		tap(home.findViewById(R.id.rb_2));
		return next(home, ApplicationActivity.class);
	}

	/** Taps a shop tab: 0 推荐, 1 排行, 2 全部, 3 搜索, 4 更新. */
	static void tab(ApplicationActivity shop, int index) {
		// The index is the child position in the radio group, so the numbering above holds only
		// while the layout keeps the buttons in that order.
		tap(((RadioGroup) shop.findViewById(R.id.rg_applica)).getChildAt(index));
	}

	/** The list once it holds count rows. */
	static <T extends AdapterView<?>> T rows(Activity activity, int id, int count) {
		T list = activity.findViewById(id);
		// The adapter is read again on each poll, so one set later is still seen. Only an exact
		// count ends the wait: a list that settles at more or fewer rows never satisfies it.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list;
	}

	static void tapRow(AdapterView<?> list, int position) {
		// With a null view the position doubles as the row id. The idle then runs whatever the
		// click listener posted to the main looper.
		list.performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(View row, int id) {
		// Throws if the id is missing or is not a `TextView`.
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** A second later, a finger drag on a pull-to-refresh layout: up (dy < 0) past its end loads more, down refreshes. */
	static void pull(Activity activity, int id, int dy) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		View layout = activity.findViewById(id);
		// Every event shares one timestamp. The drag starts at y 500 and moves in four equal
		// steps: with dy -400 the moves reach 400, 300, 200 and 100, and the up lands at 100. With
		// dy 400 they reach 600 to 900.
		long t = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 500, 0));
		for (int i = 1; i <= 4; i++) {
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 500 + dy * i / 4, 0));
		}
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 500 + dy, 0));
		// Runs the load or refresh that the layout's pull listener posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Scrolls the list to its end and pulls up for the next page. */
	static void loadMore(Activity activity, int listId, int layoutId) {
		ListView list = activity.findViewById(listId);
		// Puts the last row in view so the pull-up lands at the list's end. An empty list gives
		// position -1 here.
		list.setSelection(list.getCount() - 1);
		pull(activity, layoutId, -400);
	}

	/** The robot picker (QuerenDialog) that a push without a chosen robot opens: picks the first robot. */
	static void pickRobot() {
		// Checks both the type and `isShowing`, because the latest dialog may still be an earlier
		// one.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof QuerenDialog && ShadowDialog.getLatestDialog().isShowing());
		Dialog picker = ShadowDialog.getLatestDialog();
		tapRow((ListView) picker.findViewById(R.id.device_lv), 0);
		// Tapping a row only selects it; the robot counts as picked after the confirm button is
		// pressed.
		picker.findViewById(R.id.bt_queding_deli).performClick();
	}

	static void waitForToast(String text) {
		// A toast with the same text from an earlier step would pass this at once, which is why
		// the update test resets `ShadowToast` between two identical waits.
		waitFor(() -> text.equals(toast()));
	}

	@Test
	public void tabsShowTheirPages() {
		ApplicationActivity shop = shop(PHONE);
		// Order follows the tab indices. The search tab is recognised by its edit text.
		int[] pages = {R.id.app_recom_layout, R.id.app_rankin_layout, R.id.app_all_layout, R.id.actom_my_ed, R.id.app_updata_layout};
		for (int i = 0; i < pages.length; i++) {
			tab(shop, i);
			for (int j = 0; j < pages.length; j++) {
				View page = shop.findViewById(pages[j]);
				// Exactly page i must be shown. A page absent from the view tree counts as hidden.
				assertEquals(i == j, page != null && page.isShown());
			}
		}
	}

	@Test
	public void recommendBannerTurnsAndOpensItsAppAndGroupedAppsOpenTheirOwn() {
		ApplicationActivity shop = shop(PHONE);
		// rows: 精品推荐, its three apps, 益智游戏, 拼图大师, 涂色画板, 数学小达人
		ExpandableListView groups = rows(shop, R.id.application_lv, 8);
		// The banner's first child is taken as its `ViewPager`.
		ViewPager banner = (ViewPager) ((ConvenientBanner) shop.findViewById(R.id.convenientbanner)).getChildAt(0);
		assertEquals(2, banner.getAdapter().getCount());
		// After three seconds of idle the banner has turned from page 0 to page 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertEquals(1, banner.getCurrentItem());
		for (int i = 0; i < banner.getChildCount(); i++) {
			// A `ViewPager` lays page n out at a left edge of n × width, so the child at one width
			// is page 1, the page now shown.
			if (banner.getChildAt(i).getLeft() == banner.getWidth()) {
				banner.getChildAt(i).findViewById(R.id.iv).performClick();
			}
		}
		// The second banner page opens the detail of app "4".
		assertEquals("4", next(shop, AppDeatialActivity.class).getIntent().getStringExtra("id"));
		tapRow(groups, 7);
		AppDeatialActivity detail = next(shop, AppDeatialActivity.class);
		// The name is filled in after the detail loads, so it is waited for.
		waitFor(() -> "数学小达人".equals(text(detail.getWindow().getDecorView(), R.id.appdeatial_name_tv)));
	}

	@Test
	public void rankingIsPagedByDownloads() {
		ApplicationActivity shop = shop(PHONE);
		tab(shop, 1);
		// The first page holds eight rows, topped by the most downloaded app.
		ListView ranking = rows(shop, R.id.app_rankin_lv, 8);
		assertEquals("故事大全", ((com.zendania.xjkb.bean.ApplicationMessage.AppMessage) ranking.getItemAtPosition(0)).appname);
		loadMore(shop, R.id.app_rankin_lv, R.id.rankin_refresh_view);
		// The second page adds two rows: 8 + 2 = 10.
		rows(shop, R.id.app_rankin_lv, 10);
		loadMore(shop, R.id.app_rankin_lv, R.id.rankin_refresh_view);
		waitForToast("暂无更多数据");
		// A third pull finds nothing more and leaves the count at 10.
		assertEquals(10, ranking.getCount());
		ranking.setSelection(0);
		pull(shop, R.id.rankin_refresh_view, 400);
		// A pull down from the top reloads the first page only, bringing the list back to eight
		// rows.
		rows(shop, R.id.app_rankin_lv, 8);
		tapRow(ranking, 0);
		assertEquals("7", next(shop, AppDeatialActivity.class).getIntent().getStringExtra("id"));
	}

	/** Opens the label pop-up of the 全部 tab and picks a label: 0 教育, 1 游戏, 2 服务. */
	static ListView label(ApplicationActivity shop, int index) {
		tab(shop, 2);
		// The unfiltered 全部 list has four rows before the label pop-up opens.
		rows(shop, R.id.app_all_lv, 4);
		tap(shop.findViewById(R.id.all_class_tv));
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		tapRow((ListView) popup.findViewById(R.id.class_list_lv), index);
		// This is the same list view; callers wait for the filtered count themselves.
		return shop.findViewById(R.id.app_all_lv);
	}

	@Test
	public void allAppsByTheLabelPickedInThePopup() {
		ApplicationActivity shop = shop(PHONE);
		ListView apps = label(shop, 1);
		rows(shop, R.id.app_all_lv, 2);
		// The header shows the picked label followed by a trailing space.
		assertEquals("游戏 ", text(shop.getWindow().getDecorView(), R.id.all_class_tv));
		pull(shop, R.id.all_refresh_view, 400);
		// A refresh keeps the label filter: still two rows.
		rows(shop, R.id.app_all_lv, 2);
		tapRow(apps, 0);
		assertEquals("4", next(shop, AppDeatialActivity.class).getIntent().getStringExtra("id"));
	}

	static void search(ApplicationActivity shop, String content) {
		// The search runs on the keyboard's search action, which the next line fires on the edit
		// text.
		type(shop, R.id.actom_my_ed, content);
		((TextView) shop.findViewById(R.id.actom_my_ed)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	@Test
	public void searchIsPagedAndKeepsItsHistory() {
		ApplicationActivity shop = shop(PHONE);
		tab(shop, 3);
		search(shop, "儿");
		ListView found = rows(shop, R.id.app_search_lv, 2);
		// The two results make up the whole answer, so the pull-up only brings the "no more"
		// toast.
		loadMore(shop, R.id.app_search_lv, R.id.search_refresh_view);
		waitForToast("暂无更多数据");
		search(shop, "恐龙");
		rows(shop, R.id.app_search_lv, 1);
		search(shop, "儿");
		rows(shop, R.id.app_search_lv, 2);
		// Taps the second row of the repeated "儿" search.
		tapRow(found, 1);
		assertEquals("8", next(shop, AppDeatialActivity.class).getIntent().getStringExtra("id"));

		// A newly built activity lists the searches from the first one, so the history outlives
		// that activity. Three searches give two entries, so the repeated "儿" is kept once.
		ApplicationActivity again = Robolectric.buildActivity(ApplicationActivity.class).setup().get();
		tab(again, 3);
		ListView history = rows(again, R.id.his_lv, 2);
		tapRow(history, 1);
		// Tapping the history row reruns that search and puts its word back in the edit text.
		rows(again, R.id.app_search_lv, 1);
		assertEquals("恐龙", text(again.getWindow().getDecorView(), R.id.actom_my_ed));
	}

	@Test
	public void updateTabPushesUpdateAndRemoveToTheChildsRobot() {
		ApplicationActivity shop = shop(PHONE);
		tab(shop, 4);
		// rows: 王小明, 识字乐园 (installed), 英语儿歌 (1.0 on the robot, 2.0 in the shop)
		ExpandableListView apps = rows(shop, R.id.app_updata_lv, 3);
		assertEquals("王小明", text(apps.getChildAt(0), R.id.app_group_tv));
		// Only row 2 has a newer version in the shop, so only it shows 更新.
		View update = apps.getChildAt(2).findViewById(R.id.update_item_update_tv);
		assertEquals("更新", ((TextView) update).getText().toString());
		tap(update);
		waitForToast("指令发送成功,请确保机器网络畅通");
		// Clears the first toast so the next wait can only pass on the toast from the delete.
		ShadowToast.reset();
		tap(apps.getChildAt(1).findViewById(R.id.update_item_del_tv));
		waitForToast("指令发送成功,请确保机器网络畅通");

		pull(shop, R.id.updata_refresh_view, 400);
		// After the refresh, the deleted app is gone: one child row plus the group. The updated
		// app no longer shows its update button.
		waitFor(() -> apps.getCount() == 2 && apps.getChildCount() == 2);
		assertEquals("英语儿歌", text(apps.getChildAt(1), R.id.update_item_appname));
		assertFalse(apps.getChildAt(1).findViewById(R.id.update_item_update_tv).isShown());
	}

	@Test
	public void detailShowsScreenshotsAndVideoAndInstallsAFreeAppOnThePickedRobot() {
		ApplicationActivity shop = shop(PHONE);
		// Row 2 is the first app under 精品推荐.
		tapRow(rows(shop, R.id.application_lv, 8), 2); // 英语儿歌: free, a screenshot and a video
		AppDeatialActivity detail = next(shop, AppDeatialActivity.class);
		ViewGroup media = detail.findViewById(R.id.appdeatial_hol_linlay);
		// One child per screenshot and one for the video.
		waitFor(() -> media.getChildCount() == 2);
		tap(media.getChildAt(0).findViewById(R.id.hh_iv));
		ImagePagerActivity images = next(detail, ImagePagerActivity.class);
		assertEquals(1, ((ViewPager) images.findViewById(R.id.image_pager_viewpager)).getAdapter().getCount());
		tap(media.getChildAt(1).findViewById(R.id.hh_iv));
		assertEquals("http://video.example:8090/app/3.mp4", next(detail, VideoAppdetialActivity.class).getIntent().getStringExtra("url"));

		// A free app offers 安装. Tapping it pushes the install only after a robot is picked.
		assertEquals("安装", text(detail.getWindow().getDecorView(), R.id.download_pb_tv));
		tap(detail.findViewById(R.id.download_pb_tv));
		pickRobot(); // no robot chosen yet: the parent picks one
		waitForToast("指令发送成功,请确保机器网络畅通");
	}

	@Test
	public void buyingTakesTheAddressFromTheBookAndStopsWhereTheAmountCannotBeRead() {
		ApplicationActivity shop = shop(PHONE);
		label(shop, 2);
		// Row 2 of the 服务 label is the paid app.
		tapRow(rows(shop, R.id.app_all_lv, 4), 2); // 酷宝机器人服务费: paid, sent to an address
		AppDeatialActivity detail = next(shop, AppDeatialActivity.class);
		waitFor(() -> "购买".equals(text(detail.getWindow().getDecorView(), R.id.download_pb_tv)));
		tap(detail.findViewById(R.id.download_pb_tv));
		OrderQuerenActivity order = next(detail, OrderQuerenActivity.class);
		waitFor(() -> "王大明".equals(text(order.getWindow().getDecorView(), R.id.address_item_name_tv1)));
		// Clears the default address name so the check below can only pass through the address
		// book.
		type(order, R.id.address_item_name_tv1, ""); // shown again only by the pick
		tap(order.findViewById(R.id.order_queren_arrdess_layout));
		AddressManegeActivity book = next(order, AddressManegeActivity.class);
		tapRow(rows(book, R.id.adress_maneger_lv, 1), 0);
		// Hands the book's result back to the order screen by hand.
		shadowOf(order).receiveResult(book.getIntent(), shadowOf(book).getResultCode(), shadowOf(book).getResultIntent());
		assertEquals("王大明", text(order.getWindow().getDecorView(), R.id.address_item_name_tv1));

		tap(order.findViewById(R.id.buy_buttom_btn));
		waitForToast("获取订单金额失败"); // the amount comes RSA-encrypted; the app's key is a placeholder
		// The order is placed with the backend before reading the amount fails.
		assertTrue(BackendStub.lastOrder() != null);
	}

	/** Taps the recommend tab's scan icon and gives the camera stand-in a typed shop code. */
	static CaptureActivity scan(ApplicationActivity shop, String code) {
		tap(shop.findViewById(R.id.application_sao_iv));
		CaptureActivity scanner = next(shop, CaptureActivity.class);
		type(scanner, R.id.et_capture_code, code);
		// The typed code goes through the scanner's confirm button.
		click(scanner, R.id.btn_capture_confirm);
		return scanner;
	}

	static SaoApplicationActivity scanned(ApplicationActivity shop, String code) {
		CaptureActivity scanner = scan(shop, code);
		// The decoded text reaches the scanner through a handler message, so the next activity
		// starts only later.
		waitFor(() -> shadowOf(scanner).peekNextStartedActivity() != null);
		return next(scanner, SaoApplicationActivity.class);
	}

	@Test
	public void aScannedShopCodeIsOrderedVerifiedAndInstalled() throws InterruptedException {
		SaoApplicationActivity app = scanned(shop(PHONE), "KBAPP0001");
		assertEquals("恐龙世界", text(app.getWindow().getDecorView(), R.id.saoappdea_appdeatial_name_tv));
		// Kept so the loop below can tell when a new order arrives.
		String before = BackendStub.lastOrder();
		app.findViewById(R.id.anzhuang_sao_btn).performClick();
		// billing answers unpaid: the test pays the code's order before the app verifies it
		for (long end = System.currentTimeMillis() + 15000; Objects.equals(before, BackendStub.lastOrder()) && System.currentTimeMillis() < end; ) {
			// Waits in wall-clock time, up to 15 seconds, for `lastOrder` to change. On timeout
			// the loop ends and the old order gets marked paid.
			Thread.sleep(10);
		}
		BackendStub.markPaid(BackendStub.lastOrder());
		pickRobot();
		waitForToast("指令发送成功,请确保机器网络畅通");
		// A completed push closes the scanned-app screen.
		assertTrue(app.isFinishing());
	}

	@Test
	public void emptyUnpaidAndUnknownAnswersGoNoFurther() {
		ApplicationActivity shop = shop(PHONE);
		tab(shop, 3);
		search(shop, "没有的应用");
		waitForToast("抱歉！暂时搜索不到该内容");
		// An empty answer brings a toast and leaves the list empty.
		assertEquals(0, ((ListView) shop.findViewById(R.id.app_search_lv)).getCount());

		scan(shop, "KBAPP0009");
		// An unknown code stops at the scanner with a toast.
		waitForToast("无效的应用码");
		SaoApplicationActivity app = scanned(shop, "KBAPP0002");
		tap(app.findViewById(R.id.anzhuang_sao_btn));
		waitForToast("下单失败"); // the code's order stays unpaid: nothing is pushed
		assertFalse(app.isFinishing());

		ApplicationActivity noRobot = shop("13700137000");
		tab(noRobot, 4);
		waitFor(() -> noRobot.findViewById(R.id.update_jia_lay).isShown());
		// An account with no bound robot sees the empty notice instead of the update list.
		assertEquals("暂无绑定的机器人!", text(noRobot.getWindow().getDecorView(), R.id.updat_jia_tv));
	}

	@Test
	public void detailAndOrderOpenedWithoutAnAppStayUp() {
		login(PHONE);
		AppDeatialActivity detail = Robolectric.buildActivity(AppDeatialActivity.class).setup().get();
		// Built without an intent, the detail finds no app id.
		assertEquals("获取id失败", toast());
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("shuadel")); // the refresh sent after a purchase
		OrderQuerenActivity order = Robolectric.buildActivity(OrderQuerenActivity.class).setup().get();
		click(order, R.id.buy_buttom_btn);
		waitForToast("该应用不存在");
		// Both screens stay open after these failures.
		assertFalse(detail.isFinishing() || order.isFinishing());
	}

	@Test
	public void aFailedDownloadEndsItsNotificationAndServiceAndCanBeStartedAgain() {
		// Set true first, so that reading false below shows the failure path reset it.
		UpdateVersionActivity.isload = true;
		// Port 1 on localhost refuses the connection, so the download fails.
		Intent download = new Intent(RuntimeEnvironment.getApplication(), DownLoadService.class).putExtra("URL", "http://localhost:1/xjkb.apk");
		DownLoadService service = Robolectric.buildService(DownLoadService.class, download).create().get();
		// not restarted without its intent once the process is killed
		assertEquals(Service.START_NOT_STICKY, service.onStartCommand(download, 0, 1));
		waitForToast("无法连接服务器，请检查网络或稍后重试");
		assertFalse(UpdateVersionActivity.isload);
		// Notification 100 is the download's notification; none is left after the failure.
		assertNull(shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(100));
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
