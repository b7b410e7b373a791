/*
 * Tests binding a robot by QR scan and by body code, the robot list with its children, the avatar
 * album picker, the robot picker, receiver cleanup and the device manager. Codes KB20170001001 to
 * 004 reach different bind outcomes: already in this family, owned by another family, or free.
 * Accounts 13600136000 and 13700137000 reach two more. Each flow logs in through the real screens
 * and then goes through a chain of confirmation dialogs, each found by its message and answered
 * with a button label. Children are added on ChildrenInfoActivity, whose result is handed back to
 * the robot list by hand.
 */
package com.zendania.xjkb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.dtr.zxing.activity.CaptureActivity;
import com.zendania.xjkb.alipay.utils.CompayUtils;
import com.zendania.xjkb.fragment.HomeFirstFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Binding a robot (scan, body code), the robot list with its children (issue 7, jobs 1-3). */
public class DevicesBindTest extends DevicesTestBase {

	@Test
	public void bindScannedRobotListsItOnHome() {
		HomeActivity home = login();
		CaptureActivity scan = scan(home, "KB20170001003");
		// For a free robot the app first asks new or existing family, then whether to bind a
		// child. "No" ends the scan screen and the code shows up on Home.
		answer("新建家庭或者把机器加入现有家庭", "现有");
		answer("机器绑定成功，是否继续绑定孩子", "否");
		assertTrue(scan.isFinishing());
		waitFor(() -> shown(home.getWindow().getDecorView(), "KB20170001003") != null);
	}

	@Test
	public void robotOfAnotherFamilyAsksItsMainParent() {
		CaptureActivity scan = scan(login(), "KB20170001002");
		answer("您所在家庭加入到新的家庭，是否继续？", "是");
		// A robot of another family needs its main parent's consent: after confirming the move,
		// the request is sent and the scan screen closes.
		answer("添加这台机器需要主家长同意,是否发送申请？", "是");
		answer("申请已发送，请等待主家长同意", "确定");
		assertTrue(scan.isFinishing());
	}

	@Test
	public void bindByBodyCodeThenGiveTheRobotAChild() {
		HomeActivity home = login();
		tap(meTab(home), "设备连接");
		DeviceConnectActivity connect = next(home, DeviceConnectActivity.class);
		click(connect, R.id.rlt_body_code);
		BinderBodyCodeActivity body = next(connect, BinderBodyCodeActivity.class);
		type(body, R.id.et_body_code, "KB20170001004");
		click(body, R.id.btn_body_confirm);
		answer("新建家庭或者把机器加入现有家庭", "新建");
		answer("机器绑定成功，是否继续绑定孩子", "是");
		// Answering "yes" to binding a child opens the robot list, where the child picker dialog
		// appears.
		MachinesActivity machines = next(body, MachinesActivity.class);
		waitFor(() -> dialogWith("+ 添加宝宝") != null);
		assertTrue(dialogWith("王小明") == null); // the old family's child: the bind would refuse it
		assertTrue(shown(machines.getWindow().getDecorView(), "KB20170001004") != null);
	}

	@Test
	public void robotListBindsAndAddsChildren() {
		HomeActivity home = login();
		tap(meTab(home), "机器人管理");
		MachinesActivity machines = next(home, MachinesActivity.class);
		waitFor(() -> shown(machines.getWindow().getDecorView(), "KB20170001001") != null);
		tap(machines, "KB20170001001");
		waitFor(() -> dialogWith("+ 添加宝宝") != null);
		ListView children = dialogWith("+ 添加宝宝").findViewById(R.id.lv_equepmentlist);
		// Row 1 of the child dialog starts ChildrenInfoActivity to add a child; a null view is
		// enough for the list's item listener.
		children.performItemClick(null, 1, 1);
		Intent add = shadowOf(machines).getNextStartedActivity();
		ChildrenInfoActivity child = Robolectric.buildActivity(ChildrenInfoActivity.class, add).setup().get();
		type(child, R.id.tv_username, "王小刚");
		type(child, R.id.tv_userxingbie, "男宝贝");
		type(child, R.id.tv_userbirthday, "2019-01-01");
		click(child, R.id.bt_finish);
		waitFor(child::isFinishing);
		// Robolectric does not route activity results by itself, so the child screen's result is
		// handed to the list. The dialog then lists one more row, three in all.
		shadowOf(machines).receiveResult(add, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		assertEquals(3, children.getAdapter().getCount());
		children.performItemClick(children.getAdapter().getView(1, null, children), 1, 1);
		// offline makes only parent_bindchildmachine fail to connect. The network-error toast must
		// appear, and the progress dialog must be gone afterwards, so a failed bind does not leave
		// it on screen.
		offline("parent_bindchildmachine", () -> {
			answer("你确定将小孩  王小刚  绑定到这台酷宝机器人上吗？", "是");
			waitFor(() -> "无法连接服务器，请检查网络或稍后重试".equals(toast()));
		});
		assertTrue(dialogWith("正在绑定...") == null);
		// The same child is picked again with the network back, and the bind now succeeds and the
		// child's name shows on the list.
		children.performItemClick(children.getAdapter().getView(1, null, children), 1, 1);
		answer("你确定将小孩  王小刚  绑定到这台酷宝机器人上吗？", "是");
		waitFor(() -> shown(machines.getWindow().getDecorView(), "王小刚") != null);
	}

	@Test
	public void albumPickerOffersTheGalleryPhotos() {
		HomeActivity home = login();
		click(home, R.id.iv_parenticon);
		ListView rows = dialogWith("从相册选择").findViewById(R.id.lv_equepmentlist);
		// Row 1 of the avatar picker is the album option, which starts a pick on the external
		// images URI.
		rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(home).getNextStartedActivity().getData());
	}

	@Test
	public void robotPickerWithNoListCachedShowsNoRobots() {
		BinderBodyCodeActivity host = Robolectric.buildActivity(BinderBodyCodeActivity.class).setup().get();
		// Called on a fresh screen where no robot list has been loaded yet, so the picker dialog
		// it opens must show an empty list.
		CompayUtils.postInstall(host, "1", "", "1");
		Dialog picker = ShadowDialog.getLatestDialog();
		assertEquals(0, ((ListView) picker.findViewById(R.id.device_lv)).getCount());
	}

	@Test
	public void removedHomePageStopsReceivingBroadcasts() {
		HomeActivity home = login();
		// Removing the first page of Home must unregister both of its broadcast receivers from the
		// application.
		home.getSupportFragmentManager().beginTransaction().remove(home.maplist.get(0)).commitNow();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.noneMatch(w -> w.broadcastReceiver instanceof HomeFirstFragment.BindEquepmetReceiver
						|| w.broadcastReceiver instanceof HomeFirstFragment.MenuSendDataReceiver));
	}

	@Test
	public void bindTipsResultsAndCodeRules() {
		BinderBodyCodeActivity body = Robolectric.buildActivity(BinderBodyCodeActivity.class).setup().get();
		// The empty code and the too-short code are rejected locally, so their toasts appear
		// without waiting.
		click(body, R.id.btn_body_confirm);
		assertEquals("机身码不能为空", toast());
		type(body, R.id.et_body_code, "KB2017");
		click(body, R.id.btn_body_confirm);
		assertEquals("机身码格式不正确", toast());
		HomeActivity home = login();
		// An empty scan result is reported at once; an unknown code needs the backend's answer,
		// hence the wait.
		scan(home, "");
		assertEquals("未识别到二维码", toast());
		scan(home, "KB20179999999");
		waitFor(() -> "未找到该机器，请检查机身码".equals(toast()));
		CaptureActivity own = scan(home, "KB20170001001");
		answer("该机器已绑定在您的家庭中", "确定");
		assertTrue(own.isFinishing());
		// Asking twice for the same robot: the first request is sent, the second is reported as
		// already sent.
		for (String told : new String[] { "申请已发送，请等待主家长同意", "已发送过申请，请等待主家长同意" }) {
			scan(home, "KB20170001002");
			answer("您所在家庭加入到新的家庭，是否继续？", "是");
			answer("添加这台机器需要主家长同意,是否发送申请？", "是");
			answer(told, "确定");
		}
		// Other seeded accounts reach two more cases: leaving their own family (refused here), and
		// a request that is already pending.
		scan(login("13600136000"), "KB20170001002");
		answer("加入新的家庭，离开原有家庭，是否继续？", "否");
		scan(login("13700137000"), "KB20170001001");
		answer("添加这台机器需要主家长同意,是否发送申请？", "是");
		answer("已发送过申请，请等待主家长同意", "确定");
	}

	@Test
	public void deviceManagerDeletesBySwipeAndScansToAdd() {
		HomeActivity home = login();
		tap(meTab(home), "设备管理");
		DeviceManagerActivity manager = next(home, DeviceManagerActivity.class);
		tap(manager, "编辑");
		View row = shown(manager.getWindow().getDecorView(), "设备0");
		int[] at = new int[2];
		row.getLocationInWindow(at);
		ListView list = manager.findViewById(R.id.lv_add_device);
		long t = SystemClock.uptimeMillis();
		// A right-to-left swipe, from x 300 to 0 at 5 px below the row's top in window
		// coordinates, in three steps over 150 ms. It reveals the row's delete button; deleting
		// takes the list from 16 rows to 15.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, at[1] + 5, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150, at[1] + 5, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 0, at[1] + 5, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 0, at[1] + 5, 0));
		tap(manager, "删除");
		assertEquals(15, list.getAdapter().getCount());
		assertTrue(shown(manager.getWindow().getDecorView(), "设备0") == null);
		click(manager, R.id.btn_add_device);
		next(manager, CaptureActivity.class);
	}
}
