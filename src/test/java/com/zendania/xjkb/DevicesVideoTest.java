/*
 * Drives the robot screens end to end under Robolectric. Each test logs in, taps a cell of the
 * Home dashboard and follows the activity it starts. It then checks two things: the command
 * strings that reached the robot, read through sent() and last() from the chat outbox, and the
 * call state kept by the Hyphenate call manager. Tests wait for CallState.ACCEPTED before pressing
 * any control and for DISCONNNECTED after hanging up. Incoming calls, peer errors and pushes are
 * injected through receiveCall, endCallByPeer and receiveMessage. Commands are compared by prefix
 * with startsWith, so only their leading JSON fields are fixed.
 */
package com.zendania.xjkb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.hyphenate.chat.EMCallStateChangeListener.CallError;
import com.hyphenate.chat.EMCallStateChangeListener.CallState;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.zalsatra.app.ui.activity.video.MonitorActivity;
import com.zalsatra.app.ui.activity.video.VideoChatActivity;

import library.EMChat.EMClientOperation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;

/** The robot dashboard, monitor, video chat and calls from the robot (issue 7, jobs 4-7 and 10). */
public class DevicesVideoTest extends DevicesTestBase {

	/**
	 * Set from login() at the start of each test; the base helpers cell() and next() use it as the
	 * screen whose dashboard is tapped and whose started activities are followed.
	 */
	HomeActivity home;

	@Test
	public void dashboardShowsTheRobotAndOpensItsPages() {
		home = login();
		// The dashboard fills after a reply arrives, so cell positions are only valid once the
		// robot's serial shows.
		waitFor(() -> shown(home.getWindow().getDecorView(), "KB20170001001") != null);
		assertTrue(shown(home.getWindow().getDecorView(), "王小明") != null);
		cell(home, 3);
		// Cell 3 opens a web page, so the started intent itself is checked instead of following it
		// with next().
		Intent doctor = shadowOf(home).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), doctor.getComponent().getClassName());
		assertEquals("http://xjkb.quan.familydoctor.com.cn/", doctor.getStringExtra("URL"));
		cell(home, 4);
		PhotoAlbumActivity album = next(home, PhotoAlbumActivity.class);
		// Album rows bind asynchronously; the row tagged for position 2 is opened, and backing out
		// of the detail must report that same index, 2, in the currentposition extra, with -1
		// meaning the extra is absent.
		waitFor(() -> album.findViewById(R.id.rc_photo).findViewWithTag("2_image") != null);
		album.findViewById(R.id.rc_photo).findViewWithTag("2_image").performClick();
		PhotoDetailActivity detail = next(album, PhotoDetailActivity.class);
		detail.onBackPressed();
		assertEquals(2, shadowOf(detail).getResultIntent().getIntExtra("currentposition", -1));
	}

	@Test
	public void monitorMovesTheRobotAndSavesPictures() {
		// Marks external storage as mounted before the monitor opens, so the picture and recording
		// steps below have somewhere to write.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		home = login();
		cell(home, 0);
		MonitorActivity monitor = next(home, MonitorActivity.class);
		waitFor(() -> state() == CallState.ACCEPTED);
		// The first command sent is the monitor request, and at least one heartbeat follows while
		// connected; the connecting overlay must be gone by then.
		assertTrue(sent().get(0).startsWith("{\"type\":\"monitor\""));
		assertTrue(sent().stream().anyMatch(s -> s.startsWith("{\"type\":\"heartbeat\"")));
		assertEquals(View.GONE, monitor.findViewById(R.id.rl_connect).getVisibility());
		click(monitor, R.id.upHeadBTMonitor);
		assertTrue(last().startsWith("{\"type\":\"hardware\",\"data\":{\"id\":5,\"value\":10}"));
		// A held body button sends one command on ACTION_DOWN and another on release;
		// ACTION_CANCEL must send the same command as ACTION_UP, so a gesture taken over by a
		// parent view still ends the movement.
		touch(monitor, R.id.leftBodyBTMonitor, MotionEvent.ACTION_DOWN);
		assertTrue(last().startsWith("{\"type\":\"hardware\",\"data\":{\"id\":20,\"value\":1000000}"));
		touch(monitor, R.id.leftBodyBTMonitor, MotionEvent.ACTION_UP);
		assertTrue(last().startsWith("{\"type\":\"hardware\",\"data\":{\"id\":17,\"value\":2}"));
		touch(monitor, R.id.upBodyBTMonitor, MotionEvent.ACTION_DOWN);
		touch(monitor, R.id.upBodyBTMonitor, MotionEvent.ACTION_CANCEL);
		assertTrue(last().startsWith("{\"type\":\"hardware\",\"data\":{\"id\":17,\"value\":2}"));
		click(monitor, R.id.takePictureImageViewMonitor);
		// The toast text is the save path after a fixed label, so cutting off the label's length
		// leaves the file name. A picture must be non-empty. For the recording, the first click
		// starts it and the second stops it, and its file need only exist.
		assertTrue(new File(toast().substring("图片保存路径：".length())).length() > 0);
		click(monitor, R.id.recordImageViewMonitor);
		click(monitor, R.id.recordImageViewMonitor);
		assertTrue(new File(toast().substring("视频保存路径:".length())).exists());
		click(monitor, R.id.voiceImageViewMonitor);
		assertEquals("声音", ((TextView) monitor.findViewById(R.id.voicetEXTViewMonitor)).getText().toString());
		// The monitor button hangs up; the screen finishes only after the call state reaches
		// DISCONNNECTED.
		click(monitor, R.id.monitorImageViewMonitor);
		waitFor(() -> state() == CallState.DISCONNNECTED);
		assertTrue(monitor.isFinishing());
	}

	@Test
	public void videoChatTalksWithTheRobot() {
		home = login();
		cell(home, 1);
		VideoChatActivity chat = next(home, VideoChatActivity.class);
		waitFor(() -> state() == CallState.ACCEPTED);
		// Video chat follows the monitor's pattern, but its opening command is of type videochat.
		assertTrue(sent().get(0).startsWith("{\"type\":\"videochat\""));
		click(chat, R.id.leftHeadBTMonitor);
		assertTrue(last().startsWith("{\"type\":\"hardware\",\"data\":{\"id\":7,\"value\":10}"));
		touch(chat, R.id.rightBodyBTMonitor, MotionEvent.ACTION_DOWN);
		touch(chat, R.id.rightBodyBTMonitor, MotionEvent.ACTION_CANCEL);
		assertTrue(last().startsWith("{\"type\":\"hardware\",\"data\":{\"id\":17,\"value\":2}"));
		click(chat, R.id.iv_carmare);
		// Each toggle flips its label once; the texts checked are the labels after one tap.
		click(chat, R.id.micImageViewVideoChat);
		assertEquals("静音", ((TextView) chat.findViewById(R.id.micTextViewVideoChat)).getText().toString());
		click(chat, R.id.iv_ysq);
		assertEquals("听筒", ((TextView) chat.findViewById(R.id.tv_ysq)).getText().toString());
		click(chat, R.id.videochatImageViewVideoChat);
		waitFor(() -> state() == CallState.DISCONNNECTED);
		assertTrue(chat.isFinishing());
	}

	@Test
	public void robotCallsThePhone() {
		home = login();
		// The robot's chat id places a video call to the phone; the idle waitFor lets the app
		// start the ringing screen.
		EMClient.getInstance().callManager().receiveCall("kb0001", "video");
		waitFor(() -> true);
		CallMeActivity ringing = next(home, CallMeActivity.class);
		waitFor(() -> shown(ringing.getWindow().getDecorView(), "王小明") != null);
		// Answering opens the call screen, which must reach ACCEPTED before its controls send
		// commands.
		click(ringing, R.id.btn_answer_call);
		Ceshi call = next(ringing, Ceshi.class);
		waitFor(() -> state() == CallState.ACCEPTED);
		click(call, R.id.downHeadBTMonitor);
		assertTrue(last().startsWith("{\"type\":\"hardware\",\"data\":{\"id\":6,\"value\":10}"));
		touch(call, R.id.downBodyBTMonitor, MotionEvent.ACTION_DOWN);
		touch(call, R.id.downBodyBTMonitor, MotionEvent.ACTION_CANCEL);
		assertTrue(last().startsWith("{\"type\":\"hardware\",\"data\":{\"id\":17,\"value\":2}"));
		click(call, R.id.videochatImageViewVideoChat);
		waitFor(() -> state() == CallState.DISCONNNECTED);
		assertTrue(call.isFinishing());
		// A second call from the robot is refused this time, which shows a toast and finishes the
		// ringing screen.
		EMClient.getInstance().callManager().receiveCall("kb0001", "video");
		waitFor(() -> true);
		CallMeActivity again = next(home, CallMeActivity.class);
		click(again, R.id.btn_refuse_call);
		waitFor(() -> "电话挂断了".equals(toast()));
		assertTrue(again.isFinishing());
	}

	@Test
	public void callErrorsHeartbeatTimeoutAndNoService() {
		home = login();
		// Each pair holds a CallError and the toast the monitor must show when the peer ends the
		// call with it. Each round opens a fresh monitor and waits for acceptance, so the error
		// arrives mid-call.
		Object[][] errors = { { CallError.REJECTED, "对方拒绝了你的请求" }, { CallError.ERROR_INAVAILABLE, "对方不在线" },
				{ CallError.ERROR_BUSY, "对方正在通话中" }, { CallError.ERROR_PEER_VERSION_SMALLER, "双方机型对不上" } };
		for (Object[] error : errors) {
			cell(home, 0);
			MonitorActivity monitor = next(home, MonitorActivity.class);
			waitFor(() -> state() == CallState.ACCEPTED);
			EMClient.getInstance().callManager().endCallByPeer((CallError) error[0]);
			waitFor(monitor::isFinishing);
			assertEquals(error[1], toast());
		}
		cell(home, 0);
		MonitorActivity silent = next(home, MonitorActivity.class);
		// With the message listener removed, the robot's heartbeats no longer reach the app. The
		// screen must still be open after 45 s of idle time and finished after 60, so its timeout
		// lies above 45 and at most 60 seconds.
		EMClientOperation.getInstance(home).getChatManager().unRegistMessageListerner();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
		assertFalse(silent.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertTrue(silent.isFinishing());
		// Registering the listener again and then logging out of chat makes the next dashboard tap
		// fail at once, with the service-failure toast and no connecting overlay.
		EMClientOperation.getInstance(home).getChatManager().registMessageListerner();
		EMClient.getInstance().logout(true);
		cell(home, 1);
		VideoChatActivity offline = next(home, VideoChatActivity.class);
		assertEquals("服务故障 或者 网络故障", toast());
		assertEquals(View.GONE, offline.findViewById(R.id.rl_connect).getVisibility());
	}

	@Test
	public void aVideoSessionLeavesPushNoticesAndLaterCallsWorking() {
		home = login();
		cell(home, 0);
		// The first monitor is built by hand from the started intent, so the test owns its
		// lifecycle and can destroy it as Android does on leaving.
		ActivityController<MonitorActivity> first = Robolectric.buildActivity(MonitorActivity.class,
				shadowOf(home).getNextStartedActivity()).setup();
		waitFor(() -> state() == CallState.ACCEPTED);
		click(first.get(), R.id.monitorImageViewMonitor);
		first.destroy();
		// After that teardown, a heartbeat from the robot and a text push from the admin account
		// still arrive. The push's option value must appear as the content text of notification
		// 100.
		EMClient.getInstance().chatManager().receiveMessage("kb0001", EMMessage.Type.CMD, "{\"type\":\"heartbeat\"}");
		EMClient.getInstance().chatManager().receiveMessage("admin", EMMessage.Type.TXT, "{\"option\":\"1\"}");
		waitFor(() -> true);
		NotificationManager notices = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("1", shadowOf(shadowOf(notices).getNotification(100)).getContentText().toString());
		// A second monitor must still connect, which shows the first session's teardown left later
		// calls working.
		cell(home, 0);
		MonitorActivity second = next(home, MonitorActivity.class);
		waitFor(() -> state() == CallState.ACCEPTED);
		assertEquals(View.GONE, second.findViewById(R.id.rl_connect).getVisibility());
	}
}
