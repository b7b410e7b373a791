/*
 * Tests the robot's Bluetooth remote control and manual pairing on Robolectric's Bluetooth
 * shadows. The test plays the robot through the shadow socket: robotRead drains what the app
 * wrote, and robotSends feeds bytes the app will read. Because the shadows give each device one
 * shared socket, closing or resetting that socket decides whether the app's automatic connect
 * succeeds or falls back to the manual pairing screen. Each control action is checked by the JSON
 * command that reaches the socket.
 */
package com.zendania.xjkb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListView;

import com.zalsatra.app.ui.activity.bluetooth.BluetoothActivity;
import com.zalsatra.app.ui.activity.bluetooth.BluetoothControlActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

/** Bluetooth remote control of the robot and manual pairing, on Robolectric's Bluetooth shadows (issue 7, job 8). */
public class DevicesBluetoothTest extends DevicesTestBase {

	static final String ROBOT = "00:11:22:33:44:01";

	/** The serial link the app opens (the shadows give every device the same socket). */
	static BluetoothSocket link() throws IOException {
		// The UUID does not matter here: whatever it is, the call returns the socket the app
		// itself opened to ROBOT.
		return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ROBOT).createRfcommSocketToServiceRecord(UUID.randomUUID());
	}

	/** What the robot has read from the link since the last call. */
	static String robotRead() throws IOException {
		InputStream sink = shadowOf(link()).getOutputStreamSink();
		// Reads exactly the bytes available, which drains the sink, so the next call only sees
		// what the app wrote after this one.
		byte[] data = new byte[sink.available()];
		sink.read(data);
		return new String(data, StandardCharsets.UTF_8);
	}

	static void robotSends(String text) throws IOException {
		// Bytes written here arrive on the app's socket input stream; the flush makes them
		// readable at once.
		shadowOf(link()).getInputStreamFeeder().write(text.getBytes(StandardCharsets.UTF_8));
		shadowOf(link()).getInputStreamFeeder().flush();
	}

	@Test
	public void remoteControlOverTheRobotsBluetooth() throws IOException {
		HomeActivity home = login();
		cell(home, 2);
		waitFor(() -> "连接成功".equals(toast()));
		assertTrue(shown(home.getWindow().getDecorView(), "已连接") != null);
		ActivityController<BluetoothControlActivity> screen = Robolectric.buildActivity(BluetoothControlActivity.class,
				shadowOf(home).getNextStartedActivity()).setup();
		BluetoothControlActivity control = screen.get();
		// The control screen sends id 0 when it starts or resumes and id 1 when it stops, so the
		// robot knows when remote control begins and ends.
		assertTrue(robotRead().startsWith("{\"type\":\"bluetooth\",\"data\":{\"id\":0}"));
		screen.pause().stop();
		assertTrue(robotRead().startsWith("{\"type\":\"bluetooth\",\"data\":{\"id\":1}"));
		screen.restart().resume();
		assertTrue(robotRead().startsWith("{\"type\":\"bluetooth\",\"data\":{\"id\":0}"));
		click(control, R.id.upHeadBTBluetoothControl);
		assertTrue(robotRead().startsWith("{\"type\":\"hardware\",\"data\":{\"id\":5,\"value\":30}"));
		// Holding the foot button sends id 18 with value 10000000 on press and id 17 with value 1
		// on release. A cancelled touch must also send id 17, or the robot would keep moving.
		touch(control, R.id.upFootBTBluetoothControl, MotionEvent.ACTION_DOWN);
		touch(control, R.id.upFootBTBluetoothControl, MotionEvent.ACTION_UP);
		String foot = robotRead();
		assertTrue(foot, foot.startsWith("{\"type\":\"hardware\",\"data\":{\"id\":18,\"value\":10000000}"));
		assertTrue(foot, foot.contains("{\"type\":\"hardware\",\"data\":{\"id\":17,\"value\":1}"));
		touch(control, R.id.upFootBTBluetoothControl, MotionEvent.ACTION_DOWN);
		touch(control, R.id.upFootBTBluetoothControl, MotionEvent.ACTION_CANCEL);
		assertTrue(robotRead().contains("{\"type\":\"hardware\",\"data\":{\"id\":17,\"value\":1}"));
		GridView food = control.findViewById(R.id.gv1);
		food.performItemClick(null, 0, 0);
		// Grid item 0 sends a feed command. The whole string is compared because nothing else is
		// sent with it.
		assertEquals("{\"type\":\"feed\",\"data\":{\"key\":\"rice\"}}", robotRead());
		robotSends("hello");
		waitFor(() -> "hello".equals(toast()));
		assertDataStaysInTheApp();
		// Closing the feeder ends the app's input stream, which must close the control screen.
		shadowOf(link()).getInputStreamFeeder().close();
		waitFor(control::isFinishing);
	}

	@Test
	public void manualPairingListsDiscoversPairsAndConnects() throws IOException {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice paired = adapter.getRemoteDevice("00:11:22:33:44:09");
		shadowOf(paired).setName("旧耳机");
		shadowOf(adapter).setBondedDevices(Collections.singleton(paired));
		HomeActivity home = login();
		// With the shared socket closed, the automatic connect fails and the app offers manual
		// pairing.
		link().close();
		cell(home, 2);
		answer("蓝牙自动匹配失败,是否手动进行蓝牙连接", "确定");
		ActivityController<BluetoothActivity> left = Robolectric.buildActivity(BluetoothActivity.class,
				shadowOf(home).getNextStartedActivity()).setup();
		// A pairing screen that has been destroyed must not react to later device-found
		// broadcasts, so its list stays empty.
		left.pause().stop().destroy();
		BluetoothDevice robot = adapter.getRemoteDevice(ROBOT);
		shadowOf(robot).setName("酷宝");
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, robot));
		// An always-true condition makes waitFor idle the main looper once, delivering the
		// broadcast.
		waitFor(() -> true);
		assertEquals(0, ((ListView) left.get().findViewById(R.id.usableListViewBluetooth)).getAdapter().getCount());
		cell(home, 2);
		answer("蓝牙自动匹配失败,是否手动进行蓝牙连接", "确定");
		BluetoothActivity pairing = next(home, BluetoothActivity.class);
		ListView pairedList = pairing.findViewById(R.id.pairedListViewBluetooth);
		ListView usable = pairing.findViewById(R.id.usableListViewBluetooth);
		waitFor(() -> shown(pairing.getWindow().getDecorView(), "旧耳机") != null);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, robot));
		waitFor(() -> shown(pairing.getWindow().getDecorView(), "酷宝") != null);
		// Clicking the only paired device removes it from the paired list.
		pairedList.performItemClick(null, 0, 0);
		assertEquals(0, pairedList.getAdapter().getCount());
		pairing.findViewById(R.id.enableSwitchBluetooth).performClick();
		assertFalse(adapter.isEnabled());
		pairing.findViewById(R.id.enableSwitchBluetooth).performClick();
		assertTrue(adapter.isEnabled());
		// The first connect fails on the closed socket. After ShadowBluetoothDevice.reset the
		// retry gets through, closes the pairing screen and opens the control screen.
		usable.performItemClick(null, 0, 0);
		waitFor(() -> "连接失败".equals(toast()));
		ShadowBluetoothDevice.reset();
		usable.performItemClick(null, 0, 0);
		waitFor(pairing::isFinishing);
		assertEquals("连接成功", toast());
		next(pairing, BluetoothControlActivity.class);
		robotSends("hi");
		waitFor(() -> "hi".equals(toast()));
		assertDataStaysInTheApp();
	}

	/** What the robot sends goes to this app's receivers only. */
	static void assertDataStaysInTheApp() {
		// Passes when every broadcast with the DATA action is addressed to this app's package;
		// with no such broadcast it holds trivially.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().filter(i -> "DATA".equals(i.getAction()))
				.allMatch(i -> RuntimeEnvironment.getApplication().getPackageName().equals(i.getPackage())));
	}
}
