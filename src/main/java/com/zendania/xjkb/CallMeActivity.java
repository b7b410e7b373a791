/*
 * Shows an incoming-call screen for a device: it wakes and unlocks the display, rings, and fetches
 * the caller's head picture and name from the backend. onCreate runs initUI, then initlistener,
 * then initData, and that order matters: the listeners use the call client that initUI obtains,
 * and initData needs the deviceid and the views that initUI sets up. Refusing ends the call.
 * Answering hands deviceid to Ceshi, which takes the call. Either way this screen finishes, and a
 * remote hang-up closes it too.
 */
package com.zendania.xjkb;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMCallStateChangeListener;
import com.hyphenate.media.EMLocalSurfaceView;
import com.hyphenate.media.EMOppositeSurfaceView;
import com.zendania.xjkb.bean.MessageCode;
import com.zendania.xjkb.utils.MyToast;
import com.zendania.xjkb.utils.ObjectUtils;
import com.zendania.xjkb.utils.SolverJson;
import com.zendania.xjkb.utils.UIUtils;

import library.EMChat.EMClientOperation;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The launching intent must carry a "deviceid" string extra, because initUI reads it straight from
 * the extras bundle.
 */
public class CallMeActivity extends BaseActivity {

	private LinearLayout ll_coming_call;
	private RelativeLayout rl_picnick;
	private ImageView iv_head;
	private TextView tv_nick;
	private Button btn_refuse_call, btn_answer_call;
	private MediaPlayer mp;
	private PowerManager manager;
	private PowerManager.WakeLock wakeLock;
	private EMLocalSurfaceView localSurfaceViewVideoChat;
	private EMOppositeSurfaceView oppsiteSurfaceViewVideoChat;
	private AudioManager audioManager;
	private String deviceid;
	private RelativeLayout rl_surfaceview;
	private EMClientOperation EMInstance;

	/**
	 * The window flags are added before setContentView, so the screen turns on and the keyguard is
	 * dismissed as soon as the call screen is shown.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 亮屏、保持屏幕常亮并解除非安全锁屏
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		setContentView(R.layout.activity_callme);
		initUI();
		initlistener();

		initData();
	}

	/**
	 * 初始化控件
	 */
	private void initUI() {

		// 保持屏幕常亮
		manager = ((PowerManager) getSystemService(Context.POWER_SERVICE));
		// ACQUIRE_CAUSES_WAKEUP lights the screen at once instead of only keeping an already-lit
		// screen on; the lock is released in onDestroy.
		wakeLock = manager.newWakeLock(
				PowerManager.ACQUIRE_CAUSES_WAKEUP
						| PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "bright");
		wakeLock.acquire();

		Bundle extras = getIntent().getExtras();
		deviceid = (String) extras.get("deviceid");
		System.out.println("设备：" + deviceid);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		audioManager.setSpeakerphoneOn(true);// 扬声器打开

		ll_coming_call = (LinearLayout) findViewById(R.id.ll_coming_call);
		rl_picnick = (RelativeLayout) findViewById(R.id.rl_picnick);
		iv_head = (ImageView) findViewById(R.id.iv_head);
		tv_nick = (TextView) findViewById(R.id.tv_nick);
		btn_refuse_call = (Button) findViewById(R.id.btn_refuse_call);
		btn_answer_call = (Button) findViewById(R.id.btn_answer_call);
		// Kept in a field so the button handlers and the call-state listener in initlistener all
		// use this one client.
		EMInstance=EMClientOperation.getInstance(this);
	}

	/**
	 * 初始化监听事件
	 */
	private void initlistener() {
		btn_refuse_call.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EMInstance.getCallManager().endCall();
				CallMeActivity.this.finish();
			}
		});
		// The ringtone player is created in initData, which runs right after this method inside
		// onCreate, so it already exists by the time the user can press answer.
		btn_answer_call.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mp.stop();
				Intent intent = new Intent(CallMeActivity.this,
						Ceshi.class);
				intent.putExtra("QRCODE_CONTENT", deviceid);
				// Answering does not accept the call here; Ceshi calls answerCall after it has
				// attached its video views.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);

				CallMeActivity.this.finish();
			}
		});
		EMInstance.setWSHCallListernerInterFace(new EMClientOperation.WSHCallListernerInterFace() {
			
			@Override
			public void onCallStateChanged(EMCallStateChangeListener.CallState callState,
					EMCallStateChangeListener.CallError error) {
				switch (callState) {
				case ACCEPTED:
					// 电话接通成功
					MyToast.toast("正在加载对方数据");
					break;
				// A remote hang-up closes this screen, and onDestroy then stops the ringtone and
				// releases the wake lock.
				case DISCONNNECTED: // 电话断了
					MyToast.toast("电话挂断了");
					CallMeActivity.this.finish();
					
					break;
				default:
					break;
				}
			}
		});
	}

	private void initData() {
		// 加载视频通话的对方头像
		RequestParams params = new RequestParams(
				"http://api.backend.example:8090/api/parent_childheadpic.do?systemtype=1");
		params.addBodyParameter("machineid", deviceid);
		// sessionid is not declared in this class and must already be set by the time onCreate
		// runs.
		params.addBodyParameter("sessionid", sessionid);
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				UIUtils.loadonFailure(ex.toString(), null);
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(String result) {
				MessageCode code = SolverJson.solverJson(result);
				System.out.println("返回结果：" + result);
				// Only a code of 1 updates the views, and then only from the first entry of data;
				// any other code leaves the default head picture and name.
				if (code.code == 1) {
					x.image().bind(iv_head, code.data.get(0).headpic,
							ObjectUtils.getImageOptions());
					tv_nick.setText(code.data.get(0).username);
				}

			}
		});

		// The default ringtone loops until answer is pressed or the activity is destroyed; if any
		// step fails, the exception is printed and the call screen stays up without sound.
		mp = new MediaPlayer();
		try {
			mp.setDataSource(this,
					RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
			mp.setLooping(true);
			mp.prepare();
			mp.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops the ringtone and releases the wake lock acquired in initUI, whichever way the screen
	 * was closed.
	 */
	@Override
	protected void onDestroy() {
		mp.stop();
		// 释放屏幕常亮
		wakeLock.release();
		super.onDestroy();
	}
}
