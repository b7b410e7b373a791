/*
 * Runs the answered video call and remote-controls the device on the other end. onCreate finds the
 * views, wires the four body buttons to onTouch and then calls initData, which attaches the local
 * and remote surfaces, sets landscape video and the front camera, unmutes the microphone and
 * answers the call. Other taps go through onVideoChatClick, which toggles speaker, microphone,
 * camera and the face-control panel, sends head movement commands, or hangs up. Holding a body
 * button sends a movement command, and releasing it sends a centre command. Each command is a JSON
 * string built by KBCMD and sent with sendEMCMDJsonString.
 */
package com.zendania.xjkb;

import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMCallManager;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.EMNoActiveCallException;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.media.EMLocalSurfaceView;
import com.hyphenate.media.EMOppositeSurfaceView;
import com.zalsatra.app.ui.activity.video.BaseVideoActivity;
import com.zendania.xjkb.utils.CameraUtils;

import library.EMChat.EMClientOperation;
import library.EMChat.KBCMD;

public class Ceshi extends BaseVideoActivity implements View.OnTouchListener {
	private EMLocalSurfaceView localSurfaceViewVideoChat;
	private EMOppositeSurfaceView oppsiteSurfaceViewVideoChat;
	private TextView micTextView, videochatTextView;
	/**
	 * True while the microphone is unmuted. initData unmutes and sets it to true, and each mute
	 * tap flips the mute state and this flag together.
	 */
	private boolean ifMicOpen = false;
	/**
	 * Tracks the speaker state the UI shows; it starts true because CallMeActivity turned the
	 * speakerphone on before this screen opened.
	 */
	boolean isSpeakerphoneOn = true;
	private AudioManager am;
	private ImageView micImageView;
	private ImageView videochatImageView;
	private RelativeLayout rl_connect;
	private ImageView iv_carmare, iv_face2, iv_ysq;
	private RelativeLayout ll_faceitem;
	private FrameLayout fl_one;
	private ImageButton upBodyBTMonitor, leftBodyBTMonitor, downBodyBTMonitor,
			rightBodyBTMonitor;
	/**
	 * 0 means the starting camera and 1 means the switched one; the frame callback reads it on
	 * every frame to decide whether to rotate.
	 */
	private int currentCarmae = 0;

	private EMCallManager manager;
	private TextView tv_ysq;
	private View view2;

	private View view;

	@Override
	protected void settvtext(String text) {

	}

	@Override
	protected void addview() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_chat);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		rl_connect = (RelativeLayout) findViewById(R.id.rl_connect);
		rl_connect.setVisibility(View.GONE);
		localSurfaceViewVideoChat = (EMLocalSurfaceView) findViewById(R.id.localSurfaceViewVideoChat);
		oppsiteSurfaceViewVideoChat = (EMOppositeSurfaceView) findViewById(R.id.oppsiteSurfaceViewVideoChat);
		micTextView = (TextView) findViewById(R.id.micTextViewVideoChat);
		videochatTextView = (TextView) findViewById(R.id.videochatTextViewVideoChat);

		micImageView = ((ImageView) findViewById(R.id.micImageViewVideoChat));
		iv_carmare = (ImageView) findViewById(R.id.iv_carmare);

		iv_face2 = (ImageView) findViewById(R.id.iv_face2);

		// 音频开关
		iv_ysq = (ImageView) findViewById(R.id.iv_ysq);
		tv_ysq = (TextView) findViewById(R.id.tv_ysq);

		ll_faceitem = (RelativeLayout) findViewById(R.id.ll_faceitem);

		upBodyBTMonitor = (ImageButton) findViewById(R.id.upBodyBTMonitor);
		leftBodyBTMonitor = (ImageButton) findViewById(R.id.leftBodyBTMonitor);
		downBodyBTMonitor = (ImageButton) findViewById(R.id.downBodyBTMonitor);
		rightBodyBTMonitor = (ImageButton) findViewById(R.id.rightBodyBTMonitor);

		upBodyBTMonitor.setOnTouchListener(this);
		leftBodyBTMonitor.setOnTouchListener(this);
		downBodyBTMonitor.setOnTouchListener(this);
		rightBodyBTMonitor.setOnTouchListener(this);
		// Kept so the later camera facing, switching and video pause calls all go to the same call
		// manager.
		manager = EMInstance.getCallManager().manager;
		initData();
	}

	/**
	 * Surfaces, orientation, camera facing and unmuting are all set before answerCall, so the call
	 * starts with these views and settings in place. A failure to set the front camera is only
	 * printed, and the call is still answered.
	 */
	private void initData() {
		EMInstance.getCallManager().setSurfaceView(
				localSurfaceViewVideoChat, oppsiteSurfaceViewVideoChat);
		EMInstance.getCallManager().getVideoParem().setVideoOritation(
				EMClientOperation.WSHVideoOrientation.WSHLandscape);

		try {
			manager.setCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
		} catch (HyphenateException e) {
			e.printStackTrace();
		}
		am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// ifMicOpen is still false here, so this unmutes the microphone; the flag is then set to
		// true to match.
		am.setMicrophoneMute(ifMicOpen);
		ifMicOpen = true;
		// 接听对方电话
		EMInstance.getCallManager().answerCall();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 音频开关
	 * 
	 */
	public void setSpeakerphoneOn() {
		if (!isSpeakerphoneOn) {
			am.setSpeakerphoneOn(!isSpeakerphoneOn);
			iv_ysq.setBackgroundResource(R.drawable.voice_closed);
			tv_ysq.setText("扬声器");
			isSpeakerphoneOn = true;

		} else {
			am.setSpeakerphoneOn(!isSpeakerphoneOn);
			iv_ysq.setBackgroundResource(R.drawable.voice_opened);
			tv_ysq.setText("听筒");
			isSpeakerphoneOn = false;
		}

	}

	/**
	 * Receives taps by view id. Head moves send the matching HEAD_* command with a value of 10 on
	 * each tap, unlike the body buttons, which use press and release in onTouch.
	 */
	public void onVideoChatClick(View button) {

		switch (button.getId()) {
		case R.id.iv_ysq:
			setSpeakerphoneOn();
			break;
		case R.id.upHeadBTMonitor:// 上
			sendEMCMDJsonString(KBCMD.getString(
					"hardware", KBCMD.getHardware(
							KBCMD.HARDWARE.CMD.HEAD_UP.getID(), 10),
					KBCMD.HARDWARE.CMD.HEAD_UP.getMsg()));

			break;

		case R.id.leftHeadBTMonitor:// 左
			sendEMCMDJsonString(KBCMD.getString(
					"hardware", KBCMD.getHardware(
							KBCMD.HARDWARE.CMD.HEAD_LEFT.getID(), 10),
					KBCMD.HARDWARE.CMD.HEAD_LEFT.getMsg()));
			break;

		case R.id.downHeadBTMonitor:// 下
			sendEMCMDJsonString(KBCMD.getString(
					"hardware", KBCMD.getHardware(
							KBCMD.HARDWARE.CMD.HEAD_DOWN.getID(), 10),
					KBCMD.HARDWARE.CMD.HEAD_DOWN.getMsg()));
			break;

		case R.id.rightHeadBTMonitor:
			sendEMCMDJsonString(KBCMD.getString(
					"hardware", KBCMD.getHardware(
							KBCMD.HARDWARE.CMD.HEAD_RIGHT.getID(), 10),
					KBCMD.HARDWARE.CMD.HEAD_RIGHT.getMsg()));
			break;

		case R.id.iv_face2:
			// Shows or hides the face-control panel and swaps the button background to match its
			// new state.
			if (ll_faceitem.getVisibility() == View.GONE) {
				ll_faceitem.setVisibility(View.VISIBLE);
				iv_face2.setBackgroundResource(R.drawable.kongzhi_nonal);
			} else {
				ll_faceitem.setVisibility(View.GONE);
				iv_face2.setBackgroundResource(R.drawable.kongzhi_press);
			}
			break;
		case R.id.iv_carmare:
			// currentCarmae flips between 0 and 1 on each switch, so an even number of taps brings
			// it back to 0.
			manager.switchCamera();
			if (currentCarmae == 0) {
				currentCarmae = 1;
				iv_carmare.setBackgroundResource(R.drawable.camerawitch);
			} else {
				currentCarmae = 0;
				iv_carmare.setBackgroundResource(R.drawable.camerawitch_press);
			}

			// The callback is registered again on every camera tap. It rewrites each frame in
			// place, so the rotation applies to the frame data itself.
			EMInstance.setWSHCamerawDataInterFace(new EMClientOperation.WSHCamerawDataInterFace() {

				@Override
				public void onProcessData(byte[] src, Camera camera,
						int width, int height) {
					byte[] dst_bytes = new byte[src.length];
					// Only when the switched camera is active (currentCarmae 1) is the YUV420sp
					// frame rotated 180 degrees into dst_bytes and copied back into src element by
					// element. With currentCarmae 0, frames pass through unchanged.
					if (Ceshi.this.currentCarmae == 1) {
						CameraUtils.YUV420spRotate180(dst_bytes, src, width,
								height);
						for (int i = 0; i < src.length; i++) {
							src[i] = dst_bytes[i];
						}
					}
				}

			});

			break;
		case R.id.micImageViewVideoChat:// 静音

			// With ifMicOpen true this mutes the microphone and clears the flag. The next tap
			// passes false, which unmutes it and sets the flag again.
			if (ifMicOpen) {

				am.setMicrophoneMute(ifMicOpen);
				micImageView.setBackgroundResource(R.drawable.mic_opened);
				micTextView.setText("静音");
				ifMicOpen = false;
			} else {

				am.setMicrophoneMute(ifMicOpen);
				micImageView.setBackgroundResource(R.drawable.mic_closed);
				micTextView.setText("声音");
				ifMicOpen = true;
			}

			break;
		case R.id.videochatImageViewVideoChat:// 挂断
			// Video transfer is paused before the call ends. Even if no call is active, the
			// exception is only printed, finish still runs, and the microphone then stays in
			// whatever mute state it had.
			manager.pauseVideoTransfer();
			try {
				EMClient.getInstance().callManager().endCall();
				localSurfaceViewVideoChat = null;
				oppsiteSurfaceViewVideoChat = null;
				am.setMicrophoneMute(false);
			} catch (EMNoActiveCallException e) {
				e.printStackTrace();

			}
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			switch (v.getId()) {
			case R.id.upBodyBTMonitor:
				sendEMCMDJsonString(KBCMD.getString(
						"hardware", KBCMD.getHardware(
								KBCMD.HARDWARE.CMD.BODY_UP.getID(), 1000000),
						KBCMD.HARDWARE.CMD.BODY_UP.getMsg()));
				break;
			case R.id.leftBodyBTMonitor:
				sendEMCMDJsonString(KBCMD.getString(
						"hardware", KBCMD.getHardware(
								KBCMD.HARDWARE.CMD.BODY_LEFT.getID(), 1000000),
						KBCMD.HARDWARE.CMD.BODY_LEFT.getMsg()));
				break;
			case R.id.downBodyBTMonitor:
				sendEMCMDJsonString(KBCMD.getString(
						"hardware", KBCMD.getHardware(
								KBCMD.HARDWARE.CMD.BODY_DOWN.getID(), 1000000),
						KBCMD.HARDWARE.CMD.BODY_DOWN.getMsg()));
				break;
			case R.id.rightBodyBTMonitor:
				sendEMCMDJsonString(KBCMD.getString(
						"hardware", KBCMD.getHardware(
								KBCMD.HARDWARE.CMD.BODY_RIGHT.getID(), 1000000),
						KBCMD.HARDWARE.CMD.BODY_RIGHT.getMsg()));
				break;
			}

		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			sendEMCMDJsonString(KBCMD.getString(
					"hardware", KBCMD.getHardware(
							KBCMD.HARDWARE.CMD.BODY_CENTER.getID(), 2),
					KBCMD.HARDWARE.CMD.BODY_CENTER.getMsg()));
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

		}

		// Returning false leaves the event to the button's own touch handling as well.
		return false;
	}

}
