/*
 * Builds the home page for a bound device. It inflates a layout, reads the signed-in user id and
 * session from shared preferences, then picks a device record from the MessageCode list: the
 * cached device id if a record matches it, otherwise the first record. It shows that device's id,
 * name and head picture. A grid of feature cells starts monitor, video chat, Bluetooth control, a
 * web page or the photo album, using the device's machine id or Bluetooth address. A broadcast
 * receiver updates the connected banner and the static isconnection flag, and that flag decides
 * whether the control cell opens the control screen at once or passes the address and a progress
 * dialog to BluetoothConfigReceiver. setData and saveData write the device fields to a per-user
 * cache.
 */
package com.zendania.xjkb.pager;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.zalsatra.app.ui.activity.bluetooth.BluetoothActivity;
import com.zalsatra.app.ui.activity.bluetooth.BluetoothControlActivity;
import com.zalsatra.app.ui.activity.video.MonitorActivity;
import com.zalsatra.app.ui.activity.video.VideoChatActivity;
import com.zendania.xjkb.BaseApplication;
import com.zendania.xjkb.HomeActivity;
import com.zendania.xjkb.PhotoAlbumActivity;
import com.zendania.xjkb.R;
import com.zendania.xjkb.WebViewActivity;
import com.zendania.xjkb.bean.MessageCode;
import com.zendania.xjkb.receiver.BluetoothConfigReceiver;
import com.zendania.xjkb.utils.MyToast;
import com.zendania.xjkb.utils.ObjectUtils;
import com.zendania.xjkb.utils.ShareedPreferencesUtils;
import com.zendania.xjkb.utils.UIUtils;

import library.dialog.ProgressHUD;
import library.tools.bluetooth.Bluetooth;

import org.xutils.x;

/**
 * Instances are normally obtained through getInstance, which caches one page in the static pager
 * field; connectionBuletooth and connectBluetooth pass that static instance, not this, to
 * BluetoothConfigReceiver.
 */
public class UnbindEquepmentPager implements View.OnClickListener {

	private final String doctorUrl = "http://xjkb.quan.familydoctor.com.cn/";
	/**
	 * Cached page returned by getInstance; it is replaced whenever a different user id is
	 * requested.
	 */
	private static UnbindEquepmentPager pager;
	private View view;
	/**
	 * Indexed directly by grid position for positions 4 and above, so position 4 draws pic[4] and
	 * position 6 draws pic[6].
	 */
	private int[] pic = { R.drawable.monitor_default,
			R.drawable.videocommunication_default,
			R.drawable.control_default, R.drawable.face_default,
			R.drawable.zhinengjiaju_default, R.drawable.story_default,
			R.drawable.music_default, R.drawable.photo_default };
	private int[] colorPic = { R.drawable.colorful_monitor,
			R.drawable.colorful_videocall, R.drawable.colorful_control,
			R.drawable.colorful_smart_home, R.drawable.colorful_story,
			R.drawable.colorful_music, R.drawable.colorful_photo,
			R.drawable.colorful_parent_control, R.drawable.colorful_face };
	/**
	 * Used only for positions 0 to 3, which matches its four entries; position 3 draws the fourth
	 * selector.
	 */
	private int[] SelectorPic = { R.drawable.selector_gradview_item1,
			R.drawable.selector_gradview_item2,
			R.drawable.selector_gradview_item3,
			R.drawable.selector_gradview_item5, };
	private int[] colors = { -3449623, -941222, -941222, -12062390 };
	/**
	 * Its length of seven sets the grid's cell count, and its order must match the cases in the
	 * item click switch.
	 */
	private String[] title = { "监控", "视频通话", "控制", "家庭医生", "相册", "音乐", "故事"

	};

	private GridView gv_list;
	private RelativeLayout rltUnconnected;
	private TextView tvUnconnected;
	private ImageView ivBluetoothOpen, ivConfirmCircle, headIcon;
	private TextView tvDeviceId, tvChildName;
	private ImageView ivCover;

	public static GridViewAdapter gridViewAdapter;
	private SlidingMenu slidingMenu;
	/**
	 * Static, so every instance shares the current device id; comparedeviceid compares incoming
	 * ids against this value.
	 */
	public static String deviceid;
	private String machineId;
	private MessageCode messageCode;
	private MessageCode.Message message;
	private SharedPreferences sp;
	private String sessionid;
	private static String ownuserid1;

	private SystemBluetoothStateChanageReceiver receiver2;
	private String bluetoothaddress;
	/**
	 * Set by setBluetoothconnectionstate, with 0 meaning true and anything else meaning false, and
	 * read by connectionBuletooth to decide whether to reconnect.
	 */
	public static Boolean isconnection = false;
	private String childid;
	private String headpic;
	public static final int REQUST_CODE = 0;
	private SharedPreferences cacheSp;
	/**
	 * Static and filled in initUI; getInstance compares it with the requested id to decide whether
	 * to rebuild the page.
	 */
	private static String userid;
	private String username;
	protected ProgressHUD hud;
	private static String TOUSER;
	private int versionCode;
	private Dialog dialogupdate;
	private boolean ifStopAutoLink = true;
	private Boolean finded = false;
	private Dialog dialog;
	private Dialog autoDialog;

	/**
	 * messageCode must be stored before initUI, because initUI reads messageCode.data. initUI must
	 * also run before initData, because initData sets the adapter on the grid that initUI finds.
	 */
	public UnbindEquepmentPager(MessageCode messageCode) {
		this.messageCode = messageCode;
		initUI();
		initData();
		unregisterReceiver();
	}

	/**
	 * Stores only the auto-link flag; no layout is inflated and no receiver is registered on this
	 * path.
	 */
	public UnbindEquepmentPager(Boolean ifAutoLink) {
		ifStopAutoLink = ifAutoLink;
	}

	/**
	 * Reuses the cached page unless the requested id differs from the user id it read at creation;
	 * for example, a page built for user "7" is rebuilt when "8" is requested, which reloads
	 * preferences and the cache.
	 */
	public static UnbindEquepmentPager getInstance(MessageCode messageCode,
			String id) {
		if (pager == null) {
			pager = new UnbindEquepmentPager(messageCode);
		} else {
			if (!userid.equals(id)) {
				pager = new UnbindEquepmentPager(messageCode);
			}
		}
		return pager;
	}

	public void setSlidingMeun(SlidingMenu slidingMeun) {
		this.slidingMenu = slidingMeun;
	}

	private void initUI() {
		sp = ShareedPreferencesUtils.getSp();
		// The user id selects the cache file and is appended to every cache key.
		userid = sp.getString("userid", "");
		sessionid = sp.getString("sessionid", "");
		cacheSp = ShareedPreferencesUtils.getCacheSp(userid);
		view = View.inflate(UIUtils.getContext(),
				R.layout.homefrist_activity_unbind, null);

		ivCover = (ImageView) view.findViewById(R.id.iv_cover);

		rltUnconnected = (RelativeLayout) view
				.findViewById(R.id.rlt_unconnected);
		tvUnconnected = (TextView) view.findViewById(R.id.tv_unconnected);
		ivBluetoothOpen = (ImageView) view
				.findViewById(R.id.iv_bluetooth_open);
		ivConfirmCircle = (ImageView) view
				.findViewById(R.id.iv_confirm_circle);
		headIcon = (ImageView) view.findViewById(R.id.iv_unbind_picture);
		tvDeviceId = (TextView) view.findViewById(R.id.tv_children_namelist);
		tvChildName = (TextView) view.findViewById(R.id.device_name);
		gv_list = (GridView) view.findViewById(R.id.gv_list);
		gv_list.setSelector(R.drawable.selector_gradview_item4);

		// The banner starts as connected only when the adapter is on and the stored "if_connected"
		// flag is true.
		if (Bluetooth.getInstance(BaseApplication.getContext())
				.isBluetoothEnable()
				&& sp.getBoolean("if_connected", false)) {
			setBluetoothconnectionstate(0);
		} else {
			setBluetoothconnectionstate(1);
		}
		// One receiver instance is registered under three separate filters, and the application
		// context holds each registration.
		receiver2 = new SystemBluetoothStateChanageReceiver();
		UIUtils.getContext().registerReceiver(
				receiver2,
				new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED));
		UIUtils.getContext().registerReceiver(
				receiver2,
				new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED));

		UIUtils.getContext().registerReceiver(receiver2,
				new IntentFilter("mycloseBluetooth"));

		// Keys are the field name followed by the user id, e.g. "deviceid" + "7" gives
		// "deviceid7"; these cached values are then replaced by the matching record's fields.
		deviceid = cacheSp.getString("deviceid" + userid, "");
		username = cacheSp.getString("username" + userid, "");
		machineId = cacheSp.getString("machineid" + userid, "");
		bluetoothaddress = cacheSp.getString("bluetooth" + userid, "");
		childid = cacheSp.getString("childid" + userid, "");
		headpic = cacheSp.getString("headpic" + userid, "");
		// If no record matches the cached id, the loop ends without changing the labels or
		// picture, and the fields keep their cached values.
		if (!deviceid.equals("")) {
			for (int i = 0; i < messageCode.data.size(); i++) {
				if (messageCode.data.get(i).deviceid.equals(deviceid)) {
					MessageCode.Message message = messageCode.data.get(i);
					tvDeviceId.setText(message.deviceid);
					if (!TextUtils.isEmpty(message.username)) {
						tvChildName.setText(message.username);
					} else {
						tvChildName.setText(" - - -");
					}
					deviceid = message.deviceid;
					machineId = message.machineid;
					bluetoothaddress = message.bluetooth;
					childid = message.childid;
					headpic = message.headpic;
					x.image().bind(headIcon, message.headpic,
							ObjectUtils.getImageOptions());
					break;
				}
			}
		} else {
			// With no cached device the first record is shown, so this path needs a non-empty data
			// list.
			MessageCode.Message message = messageCode.data.get(0);

			tvDeviceId.setText(message.deviceid);
			if (!TextUtils.isEmpty(message.username)) {
				tvChildName.setText(message.username);
			} else {
				tvChildName.setText(" - - -");
			}
			deviceid = message.deviceid;
			machineId = message.machineid;
			bluetoothaddress = message.bluetooth;
			childid = message.childid;
			headpic = message.headpic;
			x.image().bind(headIcon, message.headpic,
					ObjectUtils.getImageOptions());

		}

		gv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			private Bluetooth bluetooth;

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Positions follow the title order; cells 5 and 6 do nothing when tapped.
				switch (position) {
				case 0:// 监控
					// Monitor and video both need a machine id, which is passed on as the
					// "QRCODE_CONTENT" extra.
					if (!TextUtils.isEmpty(machineId)) {
						HomeActivity.mContext.startActivity(new Intent(
								HomeActivity.mContext,
								MonitorActivity.class).putExtra(
								"QRCODE_CONTENT", machineId));
					} else {
						MyToast.toast("机器码异常,或机器未激活");
					}
					break;
				case 1:// 视频
					if (!TextUtils.isEmpty(machineId)) {
						HomeActivity.mContext.startActivity(new Intent(
								HomeActivity.mContext,
								VideoChatActivity.class).putExtra(
								"QRCODE_CONTENT", machineId));
					} else {
						MyToast.toast("机器码异常,或机器未激活");
					}
					break;
				case 2:// 控制
					// 17 characters is the length of a colon-separated MAC address, six two-digit
					// pairs plus five colons; any other length offers a manual connection instead.
					if (bluetoothaddress.length() == 17) {
						bluetooth = Bluetooth
								.getInstance(BaseApplication.getContext());
						if (bluetooth.isBluetoothEnable()) {
							// The progress dialog is created before connecting because
							// connectionBuletooth either dismisses it or hands it to
							// BluetoothConfigReceiver.
							showStateDialog();
							connectionBuletooth();
						} else {
							showStateDialog();
							// The adapter is switched on off the UI thread, and then message 0
							// asks the handler to run connectionBuletooth.
							new Thread() {
								@Override
								public void run() {
									bluetooth.openBluetooth();
									handler.sendEmptyMessage(0);
								}
							}.start();

						}
					} else {
						showDialogconnectErre();
					}
					break;
				case 3:// 家庭医生
					Intent intent = new Intent(HomeActivity.mContext,
							WebViewActivity.class);
					intent.putExtra("URL", doctorUrl);
					UIUtils.startActivity(HomeActivity.mContext, intent);
					break;
				case 4:// 相册
					HomeActivity.mContext.startActivity(new Intent(HomeActivity.mContext, PhotoAlbumActivity.class));
					break;
				}

			}
		});
	}

	/**
	 * Created during field initialisation, so it delivers messages on the looper of the thread
	 * that constructs the page.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				connectionBuletooth();
			}
		};
	};

	/**
	 * 连接蓝牙，已连接时直接进入控制界面
	 */
	public void connectionBuletooth() {
		// When already connected, the progress dialog is closed and the control screen opens
		// directly; otherwise the cached address, the dialog and the static page go to
		// BluetoothConfigReceiver.
		if (isconnection) {
			autoDialog.dismiss();
			HomeActivity.mContext.startActivity(new Intent(
					HomeActivity.mContext, BluetoothControlActivity.class));
		} else {
			BluetoothConfigReceiver.getConfigReceiver().initBlueToothDevice(
					bluetoothaddress, autoDialog, pager);
		}
	}

	/**
	 * Same hand-off as the else branch of connectionBuletooth, without checking isconnection
	 * first.
	 */
	public void connectBluetooth() {
		BluetoothConfigReceiver.getConfigReceiver().initBlueToothDevice(
				bluetoothaddress, autoDialog, pager);
	}

	/**
	 * Outside touches do not close this dialog; confirming opens the manual Bluetooth screen, and
	 * both buttons dismiss it.
	 */
	public void showDialogconnectErre() {
		dialog = new Dialog(HomeActivity.mContext, R.style.dialog_white);
		View view = View.inflate(HomeActivity.mContext,
				R.layout.add_equepment_dialog, null);
		dialog.setCanceledOnTouchOutside(false);
		TextView badDesc = (TextView) view.findViewById(R.id.tv_content);
		badDesc.setText("蓝牙地址值不正确,是否手动进行蓝牙连接");
		Button bt_sure = (Button) view.findViewById(R.id.bt_sure);
		Button bt_cancal = (Button) view.findViewById(R.id.bt_cancal);
		bt_cancal.setText("取消");
		dialog.setContentView(view);
		bt_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HomeActivity.mContext.startActivity(new Intent(
						HomeActivity.mContext, BluetoothActivity.class));
				dialog.dismiss();
			}
		});
		bt_cancal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 更新当前pager数据并写入缓存
	 */
	public void setData(MessageCode.Message message) {
		// Updates the fields and the visible labels and picture first, then writes all six values
		// to the per-user cache.
		deviceid = message.deviceid;
		machineId = message.machineid;
		bluetoothaddress = message.bluetooth;
		childid = message.childid;
		headpic = message.headpic;
		username = message.username;
		tvDeviceId.setText(message.deviceid);
		if (!TextUtils.isEmpty(message.username)) {
			tvChildName.setText(message.username);
		} else {
			tvChildName.setText(" - - -");
		}
		x.image().bind(headIcon, message.headpic, ObjectUtils.getImageOptions());
		// Each field is committed in its own edit, so every commit is a separate synchronous
		// write.
		cacheSp.edit().putString("deviceid" + userid, deviceid)
				.commit();
		cacheSp.edit().putString("username" + userid, username)
				.commit();
		cacheSp.edit().putString("machineid" + userid, machineId)
				.commit();
		cacheSp.edit().putString("bluetooth" + userid, bluetoothaddress)
				.commit();
		cacheSp.edit().putString("childid" + userid, childid).commit();
		cacheSp.edit().putString("headpic" + userid, headpic).commit();
	}

	/**
	 * Writes the current fields to the cache under the same keys as setData, without touching the
	 * views.
	 */
	public void saveData() {
		cacheSp.edit().putString("deviceid" + userid, deviceid)
				.commit();
		cacheSp.edit().putString("username" + userid, username)
				.commit();
		cacheSp.edit().putString("machineid" + userid, machineId)
				.commit();
		cacheSp.edit().putString("bluetooth" + userid, bluetoothaddress)
				.commit();
		cacheSp.edit().putString("childid" + userid, childid).commit();
		cacheSp.edit().putString("headpic" + userid, headpic).commit();
	}

	/**
	 * 比较childid或者deviceid，相同时刷新当前页面数据
	 */
	public void compareChildid(String childid, MessageCode messagecode) {
		Log.e("UnbindEquepmentPager", childid + "----->" + childid);
		// Refreshes only when the child id matches the current one, and then looks up the record
		// by the current device id, not by child id.
		if (childid.equals(this.childid)) {
			for (int i = 0; i < messagecode.data.size(); i++) {
				MessageCode.Message message2 = messagecode.data.get(i);
				if (message2.deviceid.equals(deviceid)) {
					setData(message2);
					break;
				}
			}
		}
	}

	public void comparedeviceid(String deviceid, MessageCode messagecode) {
		Log.e("UnbindEquepmentPager", deviceid + "----->" + deviceid);
		// The parameter hides the static field, so the class-qualified name is needed to compare
		// against the current device.
		if (deviceid.equals(UnbindEquepmentPager.deviceid)) {
			for (int i = 0; i < messagecode.data.size(); i++) {
				MessageCode.Message message2 = messagecode.data.get(i);
				if (message2.deviceid.equals(deviceid)) {
					setData(message2);
					break;
				}
			}
		}
	}

	/**
	 * 设备连接状态、及蓝牙连接、未连接提示
	 */
	public void setBluetoothconnectionstate(int i) {
		// 0 selects the connected look and any other value the unconnected look.
		if (i == 0) {
			isconnection = true;
			rltUnconnected.setBackgroundResource(R.drawable.colorful_connected);
			tvUnconnected.setText("已连接");
			ivBluetoothOpen.setBackgroundResource(R.drawable.bluetooth);
			ivConfirmCircle.setImageResource(R.drawable.right_connected);
			// Forces a redraw after the background and image changes.
			view.invalidate();
		} else {
			isconnection = false;
			tvUnconnected.setText("未连接");
			ivBluetoothOpen.setBackgroundResource(R.drawable.bluetooth_1);
			ivConfirmCircle.setImageResource(R.drawable.unconncected_circle);
			rltUnconnected
					.setBackgroundResource(R.drawable.unconnected_background);
			view.invalidate();
		}

	}

	@Override
	public void onClick(View v) {
	}

	private void initData() {
		// A new adapter is set on each call, and its count comes from the title array.
		gv_list.setAdapter(new GridViewAdapter());
	}

	public View getView() {
		return view;
	}

	public class GridViewAdapter extends BaseAdapter {
		private ImageView iv_icon;
		private TextView tv_title;
		private ImageView rl_gradview;
		private ImageView iv_background;

		@Override
		public int getCount() {
			return title.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A fresh item view is inflated on every call and convertView is not reused, so the
			// icon and title fields always refer to the last row built.
			View view = View.inflate(UIUtils.getContext(),
					R.layout.gridview_item, null);
			iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
			tv_title = (TextView) view.findViewById(R.id.tv_title);
			rl_gradview = (ImageView) view.findViewById(R.id.rl_gradview);

			// Positions 0 to 3 take selector drawables from SelectorPic; positions 4 to 6 take
			// plain images from pic.
			if (position <= 3) {
				iv_icon.setImageResource(SelectorPic[position]);
			} else {

				iv_icon.setImageResource(pic[position]);
			}

			tv_title.setText(title[position]);

			return view;
		}

	}

	/**
	 * 本机蓝牙发生变化的广播接收者
	 */
	public class SystemBluetoothStateChanageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A system ACL connect event marks the banner as connected; ACL disconnect and the
			// custom "mycloseBluetooth" action mark it as unconnected.
			if (BluetoothDevice.ACTION_ACL_CONNECTED == action) {
				// 蓝牙连接成功
				setBluetoothconnectionstate(0);
			} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED == action) {
				// 蓝牙连接断开
				setBluetoothconnectionstate(1);
			} else if ("mycloseBluetooth".equals(action)) {// 绑定的蓝牙已断开
				setBluetoothconnectionstate(1);
			}
		}
	}

	/**
	 * 解除注册
	 */
	public void unregisterReceiver() {
		// The receiver is unregistered only while the home activity is finishing; otherwise it
		// stays registered.
		if (HomeActivity.mContext.isFinishing()) {
			HomeActivity.mContext.unregisterReceiver(receiver2);
		}
	}

	@SuppressLint("InflateParams")
	private void showStateDialog() {
		// Each call builds a new dialog and replaces autoDialog, which is the dialog that
		// connectionBuletooth later dismisses or passes on.
		autoDialog = new Dialog(HomeActivity.mContext, R.style.dialog);
		View view = View.inflate(HomeActivity.mContext, R.layout.dialog_login,
				null);
		autoDialog.setCanceledOnTouchOutside(false);
		TextView tvLoginTitle = (TextView) view
				.findViewById(R.id.tv_login_title);
		tvLoginTitle.setText("自动连接蓝牙设备中...");
		autoDialog.setContentView(view);
		autoDialog.show();
	}

}
