/*
 * Drives the logged-in Home screen and the screens it opens under Robolectric, and checks each
 * outcome both on screen and against the server through direct post calls. Shared helpers do the
 * repeated user steps: cards and rows wait for lists to fill, editCard and open run a screen
 * started for a result, finishFor hands that screen's result back to its caller, pickPicture
 * answers the gallery and crop requests, and pickRegion walks the three-level region popup. Many
 * tests change server data with post before the app reloads, and offline makes one API fail only
 * while its block runs.
 */
package com.zendania.xjkb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.zendania.xjkb.bean.ApplicationMessage;
import com.zendania.xjkb.bean.MessageCode;
import com.zendania.xjkb.utils.MD5Utils;
import com.zendania.xjkb.utils.ShareedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** Issue 6: Home, the family, the children, bind requests, push notices and addresses, from the logged-in Home. */
public class AccountHomeTest extends AccountTestBase {

	private static String session() {
		// Returns an empty string when nothing is stored under "sessionid", so the direct posts
		// below only act as the logged-in parent after login() has run.
		return ShareedPreferencesUtils.getSp().getString("sessionid", "");
	}

	private static HomeActivity meTab() {
		// The fourth tab is the one holding the family, children, address, settings and doctor
		// rows these tests click.
		HomeActivity home = login();
		tab(home, R.id.rb_4);
		return home;
	}

	private static int rows(ListView list) {
		// Returns -1 for a list with no view or adapter yet, which keeps it apart from a loaded
		// empty list: a wait for 0 rows cannot pass before loading finishes.
		return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	private static View row(ListView list, int position) {
		// Builds a fresh row from the adapter instead of reading a laid-out child, so it works for
		// rows the ListView has not drawn; clicks on the returned view reach the listeners getView
		// set on it.
		return list.getAdapter().getView(position, null, list);
	}

	private static RecyclerView cards(Activity activity, int count) {
		RecyclerView cards = activity.findViewById(R.id.mrcl);
		// Waits for the item count and for that many laid-out children, so child n is item n for
		// cardText. Calling it again on a loaded screen with a new count, as the add tests do,
		// waits for the reload.
		waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getItemCount() == count && cards.getChildCount() == count);
		return cards;
	}

	private static String cardText(RecyclerView cards, int position, int id) {
		// Reads child position, not adapter item position; this holds only while every card is
		// laid out and nothing is scrolled, which cards() waited for.
		return ((TextView) cards.getChildAt(position).findViewById(id)).getText().toString();
	}

	/** Long-presses a card and taps its popup's edit button; returns the screen it opened for a result. */
	private static ShadowActivity.IntentForResult editCard(Activity list, RecyclerView cards, int position) {
		cards.getChildAt(position).findViewById(R.id.rl_icon).performLongClick();
		// The popup that the long press just showed is the latest one the application shadow
		// recorded.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.bt_xiugai).performClick();
		// This takes the request off the shadow's queue, so later checks on the same screen do not
		// see it again.
		return shadowOf(list).getNextStartedActivityForResult();
	}

	/** Types into the text dialog that a row opened and confirms it. */
	private static void typeInDialog(String text) {
		((TextView) dialog().findViewById(R.id.tv_inname)).setText(text);
		clickInDialog(R.id.bt_finish);
	}

	/** Picks a new picture from the gallery in the BottomDialog just shown, cropped, as the user would. */
	private static void pickPicture(Activity screen) {
		ListView choices = dialog().findViewById(R.id.lv_equepmentlist);
		// Position 1 is taken as the gallery choice; the screen answers it by starting a pick for
		// result.
		choices.performItemClick(null, 1, 1);
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/internal/images/media/7")));
		// The chosen image makes the screen ask for a crop, and the check on its action makes a
		// missing crop step fail here.
		Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xff3399ff);
		// The crop result carries the picture as a bitmap under "data", which is what the screen
		// then shows and uploads.
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
	}

	/** Picks the first province, city and area in the region picker that the view opens. */
	private static void pickRegion(Activity screen, int opener) {
		click(screen, opener);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		List<ListView> picked = new ArrayList<>();
		// Three rounds: province, then city, then area. Each pick loads the next page's choices
		// asynchronously, so each round waits for a page that has rows and is not in picked;
		// without that list the province page, still a child of the pager, would be chosen again.
		for (int level = 0; level < 3; level++) {
			waitFor(() -> nextPage(popup, picked) != null);
			ListView page = nextPage(popup, picked);
			picked.add(page);
			page.performItemClick(null, 0, 0);
		}
		// The popup closes after the area pick; waiting for that means the joined region text is
		// on screen before callers assert it.
		waitFor(() -> !popup.isShowing());
	}

	/** The picker's page (province, then city, then area) that has loaded its choices and was not used yet. */
	private static ListView nextPage(PopupWindow popup, List<ListView> picked) {
		View content = popup.getContentView();
		// Measures and lays out the popup content by hand at 1080 by 1920 on every poll, so pages
		// the pager added since the last call exist as children.
		content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		content.layout(0, 0, 1080, 1920); // the pager makes its pages in a layout pass
		ViewPager pages = content.findViewById(R.id.address_pop_vp);
		for (int i = 0; i < pages.getChildCount(); i++) {
			ListView page = (ListView) pages.getChildAt(i);
			// rows is -1 or 0 for a page whose choices have not loaded, so only a filled, unused
			// page is returned.
			if (!picked.contains(page) && rows(page) > 0) {
				return page;
			}
		}
		return null;
	}

	/** Runs a screen that another one started for a result and hands its result back, as Android would. */
	private static <T extends Activity> T open(Class<T> type, ShadowActivity.IntentForResult request) {
		// Checks the requested class first, so a request for the wrong screen fails here rather
		// than as an odd failure later.
		assertEquals(type.getName(), request.intent.getComponent().getClassName());
		// Building from the caller's own intent carries its extras, such as the card being edited,
		// into the new screen; setup runs it through to resumed.
		return Robolectric.buildActivity(type, request.intent).setup().get();
	}

	/** Logs a seeded parent in on another phone; returns that phone's session id. */
	private static String sessionOf(String phone) {
		// A separate device id stands for a second phone. The regex keeps only the captured
		// session id; if the reply has none, the whole reply comes back unchanged.
		return post("login_parent", "loginname", phone, "loginpwd", MD5Utils.encode(PASSWORD), "deviceid", "p" + phone, "login", "1")
				.replaceAll(".*\"sessionid\":\"([^\"]+)\".*", "$1");
	}

	/** Finishes an edit whose picture upload fails first: the loading dialog closes, and the retry sends the picture. */
	private static void finishAfterAFailedUpload(Activity edit, String api) {
		// Only this API is offline and only inside the block; the first finish is expected to end
		// in the upload-failed toast.
		offline(api, () -> {
			click(edit, R.id.bt_finish);
			waitFor(() -> "上传失败".equals(toast()));
		});
		// The loading dialog must be closed after the failure, or the screen would stay blocked
		// behind it.
		assertFalse(dialog().isShowing());
		click(edit, R.id.bt_finish); // again: the picture goes up this time
	}

	private static String agreeText(RecyclerView requests, int position) {
		// The agree button's label changes once a request is answered, so tests read it to see
		// each row's state.
		return ((TextView) requests.getChildAt(position).findViewById(R.id.bt_agree)).getText().toString();
	}

	private static void finishFor(Activity caller, ShadowActivity.IntentForResult request, Activity screen) {
		// Waits for the screen to finish, then delivers its result code and intent to the caller
		// as its activity result; open() alone never does this.
		until(screen::isFinishing);
		shadowOf(caller).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	@Test
	public void homeTabsAndTheMenuOfRobots() {
		HomeActivity home = login();
		ListView menu = home.findViewById(R.id.lv_equepmentlist);
		// The seeded account starts with one robot in the sliding menu.
		waitFor(() -> rows(menu) == 1);
		assertEquals("KB20170001001", ((TextView) row(menu, 0).findViewById(R.id.tv_equempmentname)).getText().toString());

		post("parent_bind_machine", "userid", "10001", "sessionid", session(), "deviceid", "KB20170001003");
		// The bind is made on the server first, then the broadcast with type 0 tells Home to
		// reload the menu.
		home.sendBroadcast(new Intent("com.zendania.xjkb.BindEquepmetReceiver").putExtra("type", 0).putExtra("deviceid", "KB20170001003"));
		waitFor(() -> rows(menu) == 2);
		// This bind sends no broadcast, so only the pull-down refresh can bring the third robot
		// in.
		post("parent_bind_machine", "userid", "10001", "sessionid", session(), "deviceid", "KB20170001004");
		home.onRefresh(); // the menu pulled down
		waitFor(() -> rows(menu) == 3);
		post("parent_updatechildinfo", "userid", "10001", "sessionid", session(), "childid", "20001", "username", "王晓明");
		home.getSlidingMenu().showMenu();
		// The child's name is changed on the server only; showing the menu again must reload it.
		waitFor(() -> ((TextView) row(menu, 0).findViewById(R.id.tv_childname)).getText().toString().equals("王晓明"));

		ViewPager pages = home.findViewById(R.id.vp_home);
		tab(home, R.id.rb_4);
		// Tabs 4, 3 and 1 switch the pager to pages 3, 2 and 0, while tab 2 starts another screen
		// instead.
		assertEquals(3, pages.getCurrentItem());
		tab(home, R.id.rb_3);
		assertEquals(2, pages.getCurrentItem());
		tab(home, R.id.rb_1);
		assertEquals(0, pages.getCurrentItem());
		tab(home, R.id.rb_2);
		assertEquals(ApplicationActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void changeOwnPictureFromTheMenu() {
		HomeActivity home = login();
		click(home, R.id.iv_parenticon);
		pickPicture(home);
		waitFor(() -> "修改成功".equals(toast()));
		// The stored picture is read under the phone number key and must be a server upload URL,
		// which only a finished upload gives.
		String picture = ShareedPreferencesUtils.getSp().getString(PHONE, "");
		assertTrue(picture, picture.startsWith("http://files.example:8090/files/up"));
	}

	@Test
	public void familyMembersListAndEdit() {
		HomeActivity home = meTab();
		click(home, R.id.rlt_parent_info);
		NParentsInfosActivity family = next(home, NParentsInfosActivity.class);
		RecyclerView cards = cards(family, 2);
		assertEquals("小明爸爸", cardText(cards, 0, R.id.tv_nick));
		assertEquals("小明妈妈", cardText(cards, 1, R.id.tv_nick));
		// Tapping a card starts an animation on its fill area, which the next line checks for.
		cards.getChildAt(1).findViewById(R.id.rl_icon).performClick(); // the card opens
		assertNotNull(cards.getChildAt(1).findViewById(R.id.fill_ll).getAnimation());

		ShadowActivity.IntentForResult request = editCard(family, cards, 0);
		EditParentInfoActivity edit = open(EditParentInfoActivity.class, request);
		click(edit, R.id.rl_nick);
		typeInDialog("大明");
		pickRegion(edit, R.id.rl_address);
		// The region field joins province, city and area with no separator.
		assertEquals("北京市北京市东城区", text(edit, R.id.tv_address));
		click(edit, R.id.rl_icon);
		pickPicture(edit);
		finishAfterAFailedUpload(edit, "parent_uploadheadpic");
		finishFor(family, request, edit);
		// Waiting on the new nickname shows the family list reloaded after the result came back.
		waitFor(() -> cardText(cards, 0, R.id.tv_nick).equals("大明"));
		assertEquals("北京市北京市东城区", cardText(cards, 0, R.id.tv_address));
		// The server record must hold an uploaded picture URL, which proves the retried upload
		// sent it.
		assertTrue(post("parent_familyparent", "userid", "10001", "sessionid", session()).contains("http://files.example:8090/files/up"));
	}

	@Test
	public void childrenListAndAdd() {
		HomeActivity home = meTab();
		click(home, R.id.rlt_children_info);
		NChildinfosActivity children = next(home, NChildinfosActivity.class);
		RecyclerView cards = cards(children, 2);
		assertEquals("王小明", cardText(cards, 0, R.id.tv_childname));
		// The seeded first child shows its bound robot on its card.
		assertEquals("KB20170001001", cardText(cards, 0, R.id.tv_bindequepment));

		click(children, R.id.btn_add_children);
		ShadowActivity.IntentForResult request = shadowOf(children).getNextStartedActivityForResult();
		ChildrenInfoActivity add = open(ChildrenInfoActivity.class, request);
		click(add, R.id.rl_childname);
		typeInDialog("王小亮");
		click(add, R.id.rl_xingbie);
		// The gender and birthday dialogs are confirmed unchanged, so their default values are
		// saved.
		clickInDialog(R.id.bt_finish);
		click(add, R.id.rl_brithday);
		clickInDialog(R.id.bt_finish);
		click(add, R.id.bt_finish);
		finishFor(children, request, add);
		// The success toast is checked only after the result was handed back to the children list.
		assertEquals("添加成功", toast());
		// The list reloads to three cards once the add screen's result arrives.
		cards(children, 3);
	}

	@Test
	public void childEditWithANewPicture() {
		HomeActivity home = meTab();
		click(home, R.id.rlt_children_info);
		NChildinfosActivity children = next(home, NChildinfosActivity.class);
		RecyclerView cards = cards(children, 2);
		ShadowActivity.IntentForResult request = editCard(children, cards, 0);
		EditParentChildInfo edit = open(EditParentChildInfo.class, request);
		click(edit, R.id.rl_childname);
		typeInDialog("王大宝");
		click(edit, R.id.rl_icon);
		pickPicture(edit);
		finishAfterAFailedUpload(edit, "parent_child_uploadheadpic");
		finishFor(children, request, edit);
		waitFor(() -> cardText(cards, 0, R.id.tv_childname).equals("王大宝"));
		// As with parents, the server's child record must now hold an uploaded picture URL.
		assertTrue(post("parent_familychild2", "userid", "10001", "sessionid", session()).contains("http://files.example:8090/files/up"));
	}

	@Test
	public void agreeingToABindRequestMakesAFamilyMember() {
		HomeActivity home = login();
		click(home, R.id.ib_messages);
		MessagesActivity messages = next(home, MessagesActivity.class);
		RecyclerView requests = messages.findViewById(R.id.qrv_messages);
		// One pending bind request is seeded for this account.
		waitFor(() -> requests.getChildCount() == 1);
		assertEquals("小刚妈妈 (13700137000)", ((TextView) requests.getChildAt(0).findViewById(R.id.request_username)).getText().toString());
		requests.fling(0, 5000); // the list flung, its scroll ends
		// The agree tap comes only once the fling has settled to idle.
		until(() -> requests.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
		requests.getChildAt(0).findViewById(R.id.bt_agree).performClick();
		waitFor(() -> ((TextView) requests.getChildAt(0).findViewById(R.id.bt_agree)).getText().toString().equals("已同意"));
		// Agreeing must add the requester's user id to the server's family list.
		assertTrue(post("parent_familyparent", "userid", "10001", "sessionid", session()).contains("\"userid\":\"10003\""));
	}

	@Test
	public void pushNoticeBecomesANotificationThatOpensMessages() {
		HomeActivity home = login();
		EMClient.getInstance().chatManager().receiveMessage("admin", EMMessage.Type.TXT,
				"{\"type\":\"bindrequest\",\"option\":\"小刚妈妈请求绑定您的机器人\"}");
		// Idling the main looper runs any posted work, so the notification is posted before it is
		// looked up.
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notice is looked up by id 100, so the app must post it under that id.
		Notification notice = shadowOf(notifications).getNotification(100);
		assertEquals("小刚妈妈请求绑定您的机器人", shadowOf(notice).getContentText().toString());
		Intent open = shadowOf(notice.contentIntent).getSavedIntent();
		assertEquals(MessagesActivity.class.getName(), open.getComponent().getClassName());
		MessagesActivity messages = Robolectric.buildActivity(MessagesActivity.class, open).setup().get();
		// Opening the messages screen must cancel notification 100.
		assertNull(shadowOf(notifications).getNotification(100));
		RecyclerView requests = messages.findViewById(R.id.qrv_messages);
		waitFor(() -> requests.getChildCount() == 1);
	}

	@Test
	public void addressesAddEditDefaultAndDelete() {
		HomeActivity home = meTab();
		click(home, R.id.rl_address_edit);
		// The controller is kept so pause and resume can be driven; the address list reloads on
		// resume, which the later waits rely on.
		ActivityController<AddressManegeActivity> controller = Robolectric.buildActivity(AddressManegeActivity.class,
				shadowOf(home).getNextStartedActivity()).setup();
		AddressManegeActivity manage = controller.get();
		ListView list = manage.findViewById(R.id.adress_maneger_lv);
		waitFor(() -> rows(list) == 1);

		click(manage, R.id.address_maneger_add_tv);
		AddAdressActivity add = next(manage, AddAdressActivity.class);
		type(add, R.id.add_address_name_ed, "王大明");
		type(add, R.id.add_address_phone_ed, "13800138000");
		type(add, R.id.add_address_dealaddress_ed, "王府井大街8号");
		pickRegion(add, R.id.add_address_diqu_layout);
		click(add, R.id.address_save_tv);
		until(add::isFinishing);
		assertEquals("保存成功", toast());
		// The list gets the saved address only through this pause and resume.
		controller.pause().resume();
		waitFor(() -> rows(list) == 2);
		// The new address shows the joined region, two spaces, then the street.
		assertEquals("北京市北京市东城区  王府井大街8号", ((TextView) row(list, 1).findViewById(R.id.address_item_content_tv)).getText().toString());

		row(list, 1).findViewById(R.id.address_item_edit_tv).performClick();
		AddAdressActivity edit = next(manage, AddAdressActivity.class);
		assertEquals("王府井大街8号", text(edit, R.id.add_address_dealaddress_ed));
		type(edit, R.id.add_address_name_ed, "李丽");
		click(edit, R.id.address_save_tv);
		until(edit::isFinishing);
		controller.pause().resume();
		// The edit kept the row in place: the second row's name changes.
		waitFor(() -> ((TextView) row(list, 1).findViewById(R.id.address_item_name_tv)).getText().toString().equals("李丽"));

		row(list, 1).findViewById(R.id.address_item_moren_tv).performClick();
		// After the tap the second item's ismain is "2" and the first's is "1".
		waitFor(() -> ((ApplicationMessage.AppMessage) list.getAdapter().getItem(1)).ismain.equals("2"));
		assertEquals("1", ((ApplicationMessage.AppMessage) list.getAdapter().getItem(0)).ismain);
		row(list, 0).findViewById(R.id.address_item_del_tv).performClick();
		// Deleting the first row leaves only the edited address, which the next reload confirms.
		waitFor(() -> rows(list) == 1);
		controller.pause().resume();
		waitFor(() -> "李丽".equals(((ApplicationMessage.AppMessage) list.getAdapter().getItem(0)).contact_name));
	}

	// ---- rules the jobs rest on

	@Test
	public void saveStaysOffUntilTheFourAddressFieldsAreFilled() {
		login();
		AddAdressActivity add = Robolectric.buildActivity(AddAdressActivity.class, new Intent().putExtra("type", 1)).setup().get();
		type(add, R.id.add_address_name_ed, "王大明");
		type(add, R.id.add_address_phone_ed, "13800138000");
		type(add, R.id.add_address_dealaddress_ed, "王府井大街8号");
		click(add, R.id.address_save_tv);
		// Region still unset: the tap must send nothing.
		assertFalse(saving());
		pickRegion(add, R.id.add_address_diqu_layout);
		type(add, R.id.add_address_phone_ed, "");
		click(add, R.id.address_save_tv);
		// Region set but phone cleared: still nothing sent.
		assertFalse(saving());
		type(add, R.id.add_address_phone_ed, "13800138000");
		click(add, R.id.address_save_tv);
		// Only with name, phone, street and region all filled does the save go out.
		assertTrue(saving());
	}

	/** Whether a save was sent: it shows its loading dialog (which its reply may already have closed). */
	private static boolean saving() {
		// dialog() may be null when no dialog was ever shown, so it is checked before reading the
		// text.
		TextView info = dialog() == null ? null : dialog().findViewById(R.id.tv_dialoginfo);
		// The text is checked instead of whether the dialog is showing, since a fast reply may
		// already have closed it.
		return info != null && info.getText().toString().equals("正在保存地址...");
	}

	@Test
	public void anOrderPicksAnAddressWithResult63() {
		login();
		// With type 2 the address list acts as a picker for an order.
		AddressManegeActivity pick = Robolectric.buildActivity(AddressManegeActivity.class, new Intent().putExtra("type", 2)).setup().get();
		ListView list = pick.findViewById(R.id.adress_maneger_lv);
		waitFor(() -> rows(list) == 1);
		// A row tap must set the order's result code and attach the address, without going through
		// edit.
		list.performItemClick(null, 0, 0);
		assertEquals(OrderQuerenActivity.GET_ADDRESS_CODE, shadowOf(pick).getResultCode());
		assertNotNull(shadowOf(pick).getResultIntent().getSerializableExtra("address"));
	}

	@Test
	public void ignoringABindRequestTakesItsRowAndAddsNoMember() {
		HomeActivity home = login();
		// A second seeded parent logs in on its own device to send a request for the seeded robot.
		String other = post("login_parent", "loginname", "13900139000", "loginpwd", MD5Utils.encode(PASSWORD), "deviceid", "p2", "login", "1");
		String sid = other.replaceAll(".*\"sessionid\":\"([^\"]+)\".*", "$1");
		post("parent_send_bindrequest", "userid", "10002", "sessionid", sid, "deviceid", "KB20170001001");
		click(home, R.id.ib_messages);
		MessagesActivity messages = next(home, MessagesActivity.class);
		RecyclerView requests = messages.findViewById(R.id.qrv_messages);
		waitFor(() -> requests.getChildCount() == 2);
		// The newest request shows first, above the seeded one.
		assertEquals("小华爸爸 (13900139000)", ((TextView) requests.getChildAt(0).findViewById(R.id.request_username)).getText().toString());
		requests.getChildAt(0).findViewById(R.id.bt_hl).performClick();
		// Ignoring removes the row at once.
		waitFor(() -> requests.getChildCount() == 1);
		// An ignored request must not add that user to the family on the server.
		assertFalse(post("parent_familyparent", "userid", "10001", "sessionid", session()).contains("\"userid\":\"10002\""));
	}

	@Test
	public void aPendingRequestShownInTheRowOfAnAgreedOneOffersAgree() {
		HomeActivity home = login();
		post("parent_bind_machine", "userid", "10001", "sessionid", session(), "deviceid", "KB20170001003");
		post("parent_send_bindrequest", "userid", "10002", "sessionid", sessionOf("13900139000"), "deviceid", "KB20170001001");
		// Three requests in all: the seeded one and two new ones, on two robots.
		post("parent_send_bindrequest", "userid", "10003", "sessionid", sessionOf("13700137000"), "deviceid", "KB20170001003");
		click(home, R.id.ib_messages);
		MessagesActivity messages = next(home, MessagesActivity.class);
		RecyclerView requests = messages.findViewById(R.id.qrv_messages);
		waitFor(() -> requests.getAdapter() != null && requests.getAdapter().getItemCount() == 3 && requests.getChildCount() > 1);
		requests.getChildAt(1).findViewById(R.id.bt_agree).performClick(); // 小华爸爸's
		// Agreeing to the second row relabels it.
		waitFor(() -> agreeText(requests, 1).equals("已同意"));
		// Ignoring the first row shifts the rows below it up by one.
		requests.getChildAt(0).findViewById(R.id.bt_hl).performClick(); // the newest: the rows below move up
		waitFor(() -> requests.getAdapter().getItemCount() == 2);
		// Each row's label must follow its own request: the agreed one moved to row 0 shows
		// agreed, and the pending one now at row 1 offers agree again, not a label left over from
		// the row's earlier request.
		assertEquals("已同意", agreeText(requests, 0));
		assertEquals("同意", agreeText(requests, 1));
	}

	@Test
	public void aBindAnswerThatCannotBeSentSaysSo() {
		login();
		// This screen is built directly, with no intent, and loads the same request list.
		MessageResolverActivity resolver = Robolectric.buildActivity(MessageResolverActivity.class).setup().get();
		RecyclerView requests = resolver.findViewById(R.id.qrv_messages);
		waitFor(() -> requests.getChildCount() == 1);
		// Only the answer API is offline, so the list loads but the answer fails with the
		// connection toast.
		offline("parent_opt_bindrequest", () -> {
			requests.getChildAt(0).findViewById(R.id.bt_agree).performClick();
			waitFor(() -> "无法连接服务器，请检查网络或稍后重试".equals(toast()));
		});
	}

	@Test
	public void profileEditWithNoRelationListYetAndASaveTheServerRefuses() {
		login(); // the Me tab, not shown, would save the relation list
		// The member belongs to another family, so the server will refuse the save.
		MessageCode.Message other = new MessageCode.Message();
		other.userid = "10002"; // of another family
		other.relatename = "爸爸";
		EditParentInfoActivity edit = Robolectric.buildActivity(EditParentInfoActivity.class, new Intent().putExtra("info", other)).setup().get();
		click(edit, R.id.rl_identity);
		// Confirming the identity dialog with no relation list keeps the relation the member came
		// with.
		clickInDialog(R.id.bt_finish);
		assertEquals("爸爸", text(edit, R.id.tv_identity));
		click(edit, R.id.bt_finish);
		waitFor(() -> "不是您的家庭成员".equals(toast()));
		// After the refusal toast the loading dialog must be closed.
		assertFalse(dialog().isShowing());
	}

	@Test
	public void familyOpenedAgainAfterTheAccountLoggedInElsewhere() {
		HomeActivity home = meTab();
		click(home, R.id.rlt_parent_info);
		cards(next(home, NParentsInfosActivity.class), 2); // kept for the next opening
		// Logging the same account in on another device ends the app's session.
		sessionOf(PHONE);
		click(home, R.id.rlt_parent_info);
		NParentsInfosActivity family = next(home, NParentsInfosActivity.class);
		// The second opening must send the user to the login screen, not show the generic
		// request-failed toast.
		waitFor(() -> shadowOf(family).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(family).getNextStartedActivity().getComponent().getClassName());
		assertNotEquals("数据请求失败", toast());
	}

	@Test
	public void aChildWithoutRobotsShowsNoneInARowThatShowedOne() {
		// This seeded account has two children, the second with one robot.
		HomeActivity home = login("13600136000");
		tab(home, R.id.rb_4);
		click(home, R.id.rlt_children_info);
		NChildinfosActivity children = next(home, NChildinfosActivity.class);
		RecyclerView cards = cards(children, 2);
		assertEquals("KB20170001001", cardText(cards, 1, R.id.tv_bindequepment));
		// A child added on the server has no robots.
		post("parent_addchild", "userid", "10004", "sessionid", session(), "username", "王小亮", "sex", "男", "birthday", "2021-3-1");
		children.onRefresh(); // pulled down
		cards(children, 3);
		assertEquals("王小亮", cardText(cards, 1, R.id.tv_childname));
		// The new child lands at position 1, in the row that showed a robot, and that row must
		// show no robot now.
		assertEquals("", cardText(cards, 1, R.id.tv_bindequepment));
	}

	@Test
	public void childrenPageEmptiesWithItsKeptListAndAddsAChild() {
		login();
		SharedPreferences cache = ShareedPreferencesUtils.getCacheSp("10001");
		// The screen reads its list from this per-user cache, so the rows are there right after
		// setup with no wait.
		cache.edit().putString("chillsinfo10001", post("parent_familychild2", "userid", "10001", "sessionid", session())).commit();
		ActivityController<ChildrenDetailInfoActivity> controller = Robolectric.buildActivity(ChildrenDetailInfoActivity.class).setup();
		ListView list = controller.get().findViewById(R.id.lv_parentinfo);
		assertEquals(2, rows(list));
		// A reply with code 6 and empty data stands for no children.
		cache.edit().putString("chillsinfo10001", "{\"code\":6,\"msg\":\"暂无孩子信息\",\"data\":[]}").commit();
		controller.pause().resume();
		assertEquals(0, rows(list));
		// Resuming rereads the cache: the list empties and the message view shows.
		assertEquals(View.VISIBLE, controller.get().findViewById(R.id.tv_message).getVisibility());
		click(controller.get(), R.id.btn_add_children);
		ChildrenInfoActivity add = open(ChildrenInfoActivity.class, shadowOf(controller.get()).getNextStartedActivityForResult());
		// Adding a child still works from the empty page.
		assertFalse(add.isFinishing());
	}
}
