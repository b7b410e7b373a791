/*
 * Builds the home tab's view once in onCreate; on each resume it reads the user's id, session and
 * nickname from preferences and fills the frame layout with one of three things: the cached device
 * list, a loading view while the list is fetched, or an add-device prompt. Device lists come from
 * a POST whose JSON reply is parsed into a MessageCode. The reply is cached per user, pushed to
 * the host HomeActivity's sliding menu and handed to an UnbindEquepmentPager shown in the same
 * frame. Broadcasts from other screens call loadData with a type code (2 child added, 1 device
 * scanned, -1 unbound), or refresh from the cached parse, so the page follows binding changes. The
 * host must be a HomeActivity, and onResume must run before loadData because it sets userid,
 * sessionid and cacheSp.
 */
package com.zendania.xjkb.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dtr.zxing.activity.CaptureActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.zendania.xjkb.BaseApplication;
import com.zendania.xjkb.HomeActivity;
import com.zendania.xjkb.MessagesActivity;
import com.zendania.xjkb.R;
import com.zendania.xjkb.bean.MessageCode;
import com.zendania.xjkb.pager.UnbindEquepmentPager;
import com.zendania.xjkb.utils.HttpCodeSolver;
import com.zendania.xjkb.utils.ObjectUtils;
import com.zendania.xjkb.utils.ShareedPreferencesUtils;
import com.zendania.xjkb.utils.SolverJson;
import com.zendania.xjkb.utils.UIUtils;

import library.dialog.ProgressHUD;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HomeFirstFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Set by showDialog to the delayed dialog task it posts; each call replaces the previous one.
	 */
	public Runnable runable;
	private SlidingMenu slidingMenu;
	private TextView tv_nick;
	private TextView tv_msgcount;
	private View v_line;// 侧面滑动时标题栏渐变的分隔线
	private ImageButton ibAddEquement;// 添加设备按钮
	private View loadview;// 加载等待页面
	private TextView tvUnbinderDevice;// 解绑解绑设备
	private View view;// fragment页面
	private ImageButton ib_messages;// 消息按钮
	private ImageView ivUnbindDevice;// 解绑按钮
	private String nickname;// 用户姓名
	private String sessionid;
	private String userid;
	private ProgressHUD hud;// 加载进度条
	private SharedPreferences cacheSp;
	private MessageCode messageCode;// json解析实体类
	private SharedPreferences sp;
	private BaseApplication baseapplication;// 基类 存储boolean标志
	private BindEquepmetReceiver receiver;// 广播
	private MenuSendDataReceiver receiver1;// 广播

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both receivers are registered in onCreate and unregistered in onDestroy, so they stay
		// active for the fragment's whole life, not only while it is visible.
		receiver = new BindEquepmetReceiver();
		// 动态注册广播
		registerAppReceiver(receiver,
				new IntentFilter("com.zendania.xjkb.BindEquepmetReceiver"));
		// The view is inflated once here rather than in onCreateView, so it and its widgets
		// survive the fragment's view being recreated.
		view = View.inflate(getActivity(), R.layout.homefirst_fragment, null);
		fl_homefirstpage = (FrameLayout) view
				.findViewById(R.id.fl_homefirstpage);
		rl_title = ((RelativeLayout) view.findViewById(R.id.rl_title));
		tv_nick = (TextView) view.findViewById(R.id.tv_nick);
		tv_msgcount = (TextView) view.findViewById(R.id.tv_msgcount);
		ibAddEquement = (ImageButton) view.findViewById(R.id.imageButton1);
		ib_messages = (ImageButton) view.findViewById(R.id.ib_messages);
		ibAddEquement.setOnClickListener(this);
		ib_messages.setOnClickListener(this);
		iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
		tv_nick.setOnClickListener(this);
		iv_icon.setOnClickListener(this);
		tv_msgcount.setOnClickListener(this);
		v_line = view.findViewById(R.id.v_line);
		// 动态注册广播 接收推送消息
		receiver1 = new MenuSendDataReceiver();
		registerAppReceiver(receiver1,
				new IntentFilter("com.zendania.xjkb.msgs_tuisong"));
	}

	/**
	 * 注册仅接收本应用广播的接收者
	 */
	private void registerAppReceiver(BroadcastReceiver r, IntentFilter filter) {
		// From Android 13 (TIRAMISU) the receivers are marked not exported, so only broadcasts
		// from this app reach them; older versions use the two-argument call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(r, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(r, filter);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 防止fragment重复被添加
		ViewGroup parent = (ViewGroup) view.getParent();
		// The single cached view may still sit in an old container, and returning a view that has
		// a parent throws IllegalStateException, so the old parent is emptied first.
		if (parent != null) {
			parent.removeAllViews();
		}
		return view;
	}

	/**
	 * fragment可见时会调用以下方法
	 */
	@Override
	public void onResume() {
		super.onResume();
		baseapplication = (BaseApplication) getActivity().getApplication();// 获得基类

		// Preferences are reread on every resume, so a changed login is picked up before initData
		// builds the cache key from userid.
		sp = ShareedPreferencesUtils.getSp();// 获得sp
		nickname = sp.getString("nickname", "");// 获得用户昵称
		userid = sp.getString("userid", "");
		sessionid = sp.getString("sessionid", "");// sessionid Post传值时需要
		// The cache preferences are per user, and initData and loadData both read and write the
		// key "listequepment" plus userid inside them.
		cacheSp = ShareedPreferencesUtils.getCacheSp(userid);
		tv_nick.setText(sp.getString("nickname", ""));
		initData();// 初始化数据
		setslidingMenu();// 初始化侧拉框

	}

	/**
	 * 设置标题栏图片
	 */
	public void setTitlePic() {
		// The avatar URL is stored under the phone number as its key, so the lookup takes two
		// steps: first the phone, then the URL saved under it.
		String phone = sp.getString("phone", "");
		String urlpicture = sp.getString(phone, "");
		x.image().bind(iv_icon, urlpicture, ObjectUtils.getImageOptions());// 加载标题栏头像
	}

	/**
	 * 将等待页面添加至homefirstpage的framelayout中
	 */
	private void loadprogressbar() {
		// Each call inflates and adds a new loading view; successpage later clears it with
		// removeAllViews, and an empty reply hides it.
		loadview = View.inflate(getActivity(), R.layout.fragment_load_content,
				null);
		fl_homefirstpage.addView(loadview);
	}

	private FrameLayout fl_homefirstpage;
	private RelativeLayout rl_title;
	private ImageView iv_icon;

	/**
	 * 初始化设备页面
	 */
	private void initData() {
		String listequepment = cacheSp.getString("listequepment" + userid, "");// 获得缓存在本地的设备请求的json数据
		// An empty cached string means no list was ever stored for this user. Type 2 is non-zero,
		// so a non-empty reply ends in successpage, which replaces the loading view.
		if (listequepment.equals("")) {// 判断是 否为第一次使用
			loadprogressbar();
			loadData(2, null);// 网络请求数据
		} else {
			solverJson = SolverJson.solverJson(listequepment);// 解析数据
			if (solverJson.data.size() == 0) {// 判断是否有绑定的设备
				addEquepment();
			} else {// 已经绑定
				// The flag lives on the application object, so the menu is filled from the cache
				// at most once per process, not on every resume.
				if (!baseapplication.slidingMenuDataSet) {// 防止数据重复赋值
					((HomeActivity) getActivity()).setSilindMenuData(solverJson);
				}
				baseapplication.slidingMenuDataSet = true;
				successpage(solverJson, userid);
			}
		}
		setTitlePic();
	}

	private MessageCode solverJson;// 解析实体类

	/**
	 * Fetches the device list with userid and sessionid. When the reply differs from the cache,
	 * type picks the pager update: 1 refreshes device resultid, 2 passes child id resultid, -1
	 * passes an unbound device id, and 0 only updates cache and menu.
	 */
	public void loadData(int type, final String resultid) {
		RequestParams params = new RequestParams(
				"http://api.example:8090/api/parent_listmachine.do?systemtype=1");
		// params加载数据的路径 post请求需要iduserid sessionid
		params.addBodyParameter("userid", userid);
		params.addBodyParameter("sessionid", sessionid);
		x.http().post(params, new Callback.CommonCallback<String>() {// 向服务器发起请求返回string类型数据

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				UIUtils.loadonFailure(ex.toString(), null);// 加载失败信息
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(String json) {
				Log.e("EQUEPMENTINFO", json);// 用于打印日志请求成功的日志

				messageCode = SolverJson.solverJson(json);// 解析json数据
				HttpCodeSolver.helper(getActivity(), messageCode);// 根据请求后的code值返回相应信息提示用户
				// Only codes 1 and 6 touch cache, menu and pager; HttpCodeSolver has already shown
				// the user the message for the code.
				if (messageCode.code == 1 || messageCode.code == 6) {// code值为1或6时处理数据

					String equepmentJson = cacheSp.getString(
							"listequepment" + userid, "");// 获得缓存在本地的数据
					// Comparing the raw JSON with the cached string skips the menu, cache and
					// pager updates when nothing changed, so the cache is only overwritten by a
					// different reply.
					if (!json.equals(equepmentJson)) {// 请求的json串是否与缓存数据一致
						((HomeActivity) getActivity()).setSilindMenuData(messageCode);// 侧拉菜单填充数据
						cacheSp.edit().putString("listequepment" + userid, json).commit();// 数据不一致重新存储数据
						if (type == 1) {// 设备变化刷新页面
							if (pager == null) {// 页面为空则重新创建pager对象
								successpage(messageCode, userid);// 创建页面
							}
							MessageCode.Message message=null;
							// Walks the list until an entry's deviceid equals resultid, then
							// breaks with message holding that entry.
							for (int i = 0,j=messageCode.data.size(); i <j; i++) {
								 message = messageCode.data.get(i);
								if (message.deviceid.equals(resultid)) {// 获取当前设备对象
																			// 刷新数据
									break;
								}
							}
							pager.setData(message);// 数据刷新
						} else if (type == 2) {// 添加孩子
							if (pager != null)
								pager.compareChildid(resultid, messageCode);// 刷新页面
						} else if (type == -1) {// 解绑后刷新
							if (pager != null)
								pager.comparedeviceid(resultid, messageCode);// 解绑重写绘制数据
						}
					}
				}
				// An empty list hides the loading view, if this fragment added one, and lays the
				// add-device layout over it; returning here keeps successpage from showing an
				// empty pager.
				if (messageCode.data.size() == 0) {
					if (loadview != null) {
						loadview.setVisibility(View.GONE);
						addEquepment();
					}
					return;
				}
				// Type 0, from the menu's opened listener, leaves the page alone; any other type
				// rebuilds it, even when the reply matched the cache.
				if (type != 0) {
					successpage(messageCode, userid);
				}

			}
		});
	}

	private UnbindEquepmentPager pager;

	/**
	 * 根据设备id刷新已绑定设备页面
	 */
	public void setbindedequepment(String resultid) {
		// Uses solverJson, the list parsed from the cache in initData, not a fresh reply, and does
		// nothing until initData has parsed a non-empty cached list.
		if (solverJson == null || solverJson.data.size() == 0) {
			return;
		}
		MessageCode.Message message=null;
		for (int i = 0,j=solverJson.data.size(); i<j; i++) {
			message = solverJson.data.get(i);
			if (message.deviceid.equals(resultid)) {
				break;
			}
		}
		if(pager!=null){
			pager.setData(message);
		}
		
		
	}

	/**
	 * 初始化侧拉框
	 */
	private void setslidingMenu() {
		final HomeActivity parent = (HomeActivity) getActivity();
		slidingMenu = parent.getSlidingMenu();
		// On close, the nickname and avatar fade from alpha 0 to 1 over 500 ms, and setFillAfter
		// keeps the end state. On open they fade the other way while HomeActivity's sealine
		// starts, and closing stops it.
		slidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {// 关闭事件时添加动画开打侧拉框文字清晰出现
					@Override
					public void onClose() {
						((HomeActivity) getActivity()).stopsealine();
						AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
						aa.setDuration(500);
						aa.setFillAfter(true);
						tv_nick.startAnimation(aa);
						iv_icon.startAnimation(aa);

					}

				});

		slidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
			@Override
			public void onOpen() {
				AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
				aa.setDuration(500);
				aa.setFillAfter(true);
				tv_nick.startAnimation(aa);
				iv_icon.startAnimation(aa);
				parent.startsealine();

			}

		});
		slidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {

			@Override
			public void onOpened() {
				// Once the menu is fully open, type 0 refetches the list so the cache and menu
				// data are current without rebuilding the page.
				loadData(0, null);

			}
		});

	}

	/**
	 * fragment 第一次绑定
	 * 
	 */
	private View addEquepmentDialog;// 新手添加页面
	private RelativeLayout rl_layout;// 添加按钮布局

	/**
	 * Adds the add-device layout on top of whatever the frame holds; its rl_layout sends clicks to
	 * onClick, which opens the scanner with type 1.
	 */
	public void addEquepment() {
		addEquepmentDialog = View.inflate(getActivity(),
				R.layout.addequement, null);
		rl_layout = (RelativeLayout) addEquepmentDialog
				.findViewById(R.id.rl_layout);
		fl_homefirstpage.addView(addEquepmentDialog);
		rl_layout.setOnClickListener(this);
	}

	private LinearLayout ll_unbind;
	private GridView gv_list;

	/**
	 * Gets the pager from UnbindEquepmentPager.getInstance and detaches its view from any previous
	 * parent so it can be added again. It then clears the frame of any loading or add-device
	 * layouts, leaving only the pager's view.
	 */
	public void successpage(MessageCode messageCode, String userid) {
		pager = UnbindEquepmentPager.getInstance(messageCode, userid);
		View view = pager.getView();
		UIUtils.removeParentView(view);
		ll_unbind = (LinearLayout) view.findViewById(R.id.ll_unbind);
		gv_list = (GridView) view.findViewById(R.id.gv_list);
		fl_homefirstpage.removeAllViews();
		fl_homefirstpage.addView(view);
	}

	public UnbindEquepmentPager getSuccessPager() {
		return pager;
	}

	/**
	 * Needs a page built by successpage first, since pager stays null until then.
	 */
	public void successPager() {
		pager.connectBluetooth();

	}

	/**
	 * 对未绑定设备用户的点击事件
	 */
	@Override
	public void onClick(View v) {

		Intent intent;
		// The add button and the top-right button both open the scanner with extra type 1; the
		// nickname and avatar toggle the sliding menu; the message button and count both open
		// MessagesActivity.
		switch (v.getId()) {
		case R.id.rl_layout:// 添加按钮点击事件
			 intent = new Intent(getActivity(), CaptureActivity.class);
			intent.putExtra("type", 1);
			getActivity().startActivity(intent);
			break;
		case R.id.imageButton1:// 打开扫码页面
			intent = new Intent(getActivity(), CaptureActivity.class);	
			intent.putExtra("type", 1);
			getActivity().startActivity(intent);
			break;
		case R.id.tv_nick:// 动画点击
			slidingMenu.toggle();
			break;
		case R.id.iv_icon:// 动画点击
			slidingMenu.toggle();
			break;
		case R.id.ib_messages:// 消息点击事件
			// 进入消息页面
			getActivity().startActivity(new Intent(getActivity(), MessagesActivity.class));
			break;
		case R.id.tv_msgcount:
			// 进入消息页面
			getActivity().startActivity(new Intent(getActivity(), MessagesActivity.class));
			break;
		default:
			break;
		}
	}

	private SharedPreferences huanxinSp;

	/**
	 * 弹出添加设备dialog
	 */
	public void getDialog() {
		// The prompt shows only while "isadd" is false, and either button commits true, so the
		// user sees it until answering it once.
		final AlertDialog dialog = new AlertDialog.Builder(
				getActivity()).create();
		View view = View.inflate(getActivity(), R.layout.add_equepment_dialog,
				null);
		bt_sure = (Button) view.findViewById(R.id.bt_sure);
		bt_cancal = (Button) view.findViewById(R.id.bt_cancal);

		bt_cancal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sp.edit().putBoolean("isadd", true).commit();
				dialog.dismiss();
			}
		});
		bt_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sp.edit().putBoolean("isadd", true).commit();
				getActivity().startActivity(new Intent(getActivity(), CaptureActivity.class));
				dialog.dismiss();
			}
		});
		dialog.setView(view);

		boolean isadd = sp.getBoolean("isadd", false);
		if (!isadd)
			dialog.show();

	}

	private Button bt_sure;
	private Button bt_cancal;

	public void showDialog() {
		runable = new Runnable() {
			@Override
			public void run() {
				try {
					getDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// Runs getDialog 1000 ms later on the UIUtils handler; any exception while building the
		// dialog is only printed.
		UIUtils.getHandler().postDelayed(runable, 1000);

	}

	@Override
	public void onDestroy() {
		// Removes the receivers registered in onCreate while getActivity still returns the host.
		getActivity().unregisterReceiver(receiver);
		getActivity().unregisterReceiver(receiver1);
		super.onDestroy();
	}

	public class BindEquepmetReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The integer extra "type" picks the action: 1 reloads with type 2 for the child id, 2
			// reloads with type 1 for the scanned device, 100 refreshes the pager from the cached
			// list without a request, and any other value reloads with type -1 for an unbound
			// device id.
			int type = (Integer) intent.getExtras().get("type");
			if (type == 1) {
				String childid = (String) intent.getExtras().get("childid");
				loadData(2, childid);
			} else if (type == 2) {
				String saomaoresult = (String) intent.getExtras().get(
						"saomaoresult");
				loadData(1, saomaoresult);
			} else if (type == 100) {
				String saomaoresult = (String) intent.getExtras().get(
						"saomaoresult");
				setbindedequepment(saomaoresult);
			} else {
				String deviceid = (String) intent.getExtras().get("deviceid");
				loadData(-1, deviceid);
			}
		}

	}

	public class MenuSendDataReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only logs the pushed message next to the current count text; tv_msgcount itself is
			// not changed.
			String msg = (String) intent.getExtras().get("msg");
			Log.e("hemessge", msg + "--->>" + tv_msgcount.getText().toString());
		}
	}

}
