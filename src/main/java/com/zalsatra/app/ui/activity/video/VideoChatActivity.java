/*
 * Runs the video call screen that drives a remote device over Hyphenate. onCreate lays out the
 * views, and initConfig then sends a videochat BEGIN command and, when the client is connected,
 * places the video call and binds the two surfaces. Taps go through onVideoChatClick, which
 * toggles speaker, mic, camera and control panel, sends one-shot head commands or ends the call.
 * The body buttons use onTouch instead: a press sends a body command and a release sends a centre
 * command. The fields currentCarmae, ifMicOpen and isSpeakerphoneOn hold UI state that each toggle
 * flips.
 */
package com.zalsatra.app.ui.activity.video;

import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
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
import com.zendania.xjkb.R;
import com.zendania.xjkb.utils.CameraUtils;
import com.zendania.xjkb.utils.MyToast;

import library.EMChat.EMClientOperation;
import library.EMChat.KBCMD;
import library.EMChat.LogV;

/**
 * 操作视频通话，还有接听通话
 */
public class VideoChatActivity extends BaseVideoActivity implements View.OnTouchListener {
    private static final String TAG = "VideoChatActivity";
    private ImageView micImageView; // 说话的按钮
    private TextView micTextView;
    private ImageButton upBodyBTMonitor, leftBodyBTMonitor, downBodyBTMonitor, rightBodyBTMonitor;
    private TextView videochatTextView;
    private EMCallManager manager;
    private ImageView videochatImageView;
    private EMLocalSurfaceView localSurfaceViewVideoChat; // 本全屏
    private EMOppositeSurfaceView oppsiteSurfaceViewVideoChat; // 对方全屏
    private EMLocalSurfaceView localSurfaceViewVideoChat2; // 前视频
    private EMOppositeSurfaceView oppsiteSurfaceViewVideoChat2; // 后视频
    private ImageView iv_face2;
    private FrameLayout fl_one;
    private RelativeLayout rltRoot;
    private RelativeLayout.LayoutParams layoutParams;
    private RelativeLayout ll_faceitem; // 按钮框
    private View view, view2;
    /**
     * 0 after start, when initSurfaceview selects the front camera, and 1 after an odd number of
     * camera switches; the frame callback installed on a switch reads it on every frame.
     */
    private int currentCarmae = 0; // 前后置摄像头
    private TextView tvLoginTitle; // 断开连接的字
    private RelativeLayout rl_connect;
    /**
     * Tracks whether the mic is unmuted; initUI sets it to true to match its
     * setMicrophoneMute(false).
     */
    private boolean ifMicOpen = false;
    private ImageView iv_carmare;
    private ImageView iv_ysq; // 免提按钮
    private TextView tv_ysq;
    private int isfill = 0;
    private AudioManager audioManager;
    /**
     * Starts true to match the setSpeakerphoneOn(true) made in initUI.
     */
    boolean isSpeakerphoneOn = true; // 默认是打开的
    private RelativeLayout rl, rl_genvodie;
    private Button recordBtn;
    private Chronometer chronometer;
    /**
     * Set only on ACTION_DOWN for the local surface: raw screen touch point and its offset from
     * that view's margins.
     */
    private int rawX, rawY;
    private int xdelta, ydelta;
    /**
     * Screen width in pixels, read once in initUI; switchshow derives the large local view size
     * from it.
     */
    private int width;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initUI, because every findViewById there resolves against
        // it; initUI must also run before initConfig, which uses rl_connect and manager.
        setContentView(R.layout.activity_video_chat);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initUI();
        initConfig();
    }

    @Override
    protected void settvtext(String s) {
        // Writes the given text into the label shown inside the rl_connect area.
        tvLoginTitle.setText(s);
    }

    @Override
    protected void addview() {
        // Hides the rl_connect area that holds the status label.
        rl_connect.setVisibility(View.GONE);
    }


    /**
     * 初始化UI
     *
     */
    private void initUI() {
        LogV.Log(TAG, "initUI");
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Routes audio to the speaker and unmutes the mic, so the two toggle flags below start in
        // agreement with the device state.
        audioManager.setSpeakerphoneOn(true);
        audioManager.setMicrophoneMute(false);
        ifMicOpen = true;
        // 显示这个字
        rl_connect = (RelativeLayout) findViewById(R.id.rl_connect);
        tvLoginTitle = (TextView) findViewById(R.id.tv_login_title);
        // 控制免提
        iv_ysq = (ImageView) findViewById(R.id.iv_ysq);
        tv_ysq = (TextView) findViewById(R.id.tv_ysq);
        rltRoot = (RelativeLayout) findViewById(R.id.rlt_root);
        // switchshow and switchvideo swap the two surfaces inside fl_one, sizing by the screen width.
        fl_one = (FrameLayout) findViewById(R.id.fl_one);
        view = findViewById(R.id.localSurfaceViewVideoChat);
        view2 = findViewById(R.id.oppsiteSurfaceViewVideoChat);
        // Read once here, so a later rotation does not change the sizes switchshow uses.
        width = getResources().getDisplayMetrics().widthPixels;

        // Must be set before initConfig runs, because initSurfaceview and the camera switch both
        // call it.
        manager = EMInstance.getCallManager().manager;
        micImageView = (ImageView) findViewById(R.id.micImageViewVideoChat);
        iv_face2 = (ImageView) findViewById(R.id.iv_face2);
        iv_carmare = (ImageView) findViewById(R.id.iv_carmare);
        videochatImageView = (ImageView) findViewById(R.id.videochatImageViewVideoChat);
        micTextView = (TextView) findViewById(R.id.micTextViewVideoChat);
        videochatTextView = (TextView) findViewById(R.id.videochatTextViewVideoChat);
        ll_faceitem = (RelativeLayout) findViewById(R.id.ll_faceitem);

        upBodyBTMonitor = (ImageButton) findViewById(R.id.upBodyBTMonitor);
        leftBodyBTMonitor = (ImageButton) findViewById(R.id.leftBodyBTMonitor);
        downBodyBTMonitor = (ImageButton) findViewById(R.id.downBodyBTMonitor);
        rightBodyBTMonitor = (ImageButton) findViewById(R.id.rightBodyBTMonitor);

        // These four buttons report press and release through onTouch, not through
        // onVideoChatClick.
        upBodyBTMonitor.setOnTouchListener(this);
        leftBodyBTMonitor.setOnTouchListener(this);
        downBodyBTMonitor.setOnTouchListener(this);
        rightBodyBTMonitor.setOnTouchListener(this);
    }


    /**
     * 初始化配置
     */
    private void initConfig() {
        LogV.Log(TAG, "initConfig");
        // Sent before the connection check, so the BEGIN command goes out even when the call is
        // not placed.
        sendEMCMDJsonString(KBCMD.getString("videochat", KBCMD.getEMCMD(
                KBCMD.VIDEOCHAT.CMD.BEGIN.getAction()), KBCMD.VIDEOCHAT.CMD.BEGIN.getMsg()));
        // The call is placed and the surfaces are bound only when connected; otherwise the status
        // area is hidden and an error toast is shown.
        if (EMClient.getInstance().isConnected()) {
            EMInstance.getCallManager().makeVideoCall(TOUSER);
            initSurfaceview();
        } else {
            rl_connect.setVisibility(View.GONE);
            MyToast.toast("服务故障 或者 网络故障");
        }
    }


    public void initSurfaceview() {
        localSurfaceViewVideoChat = (EMLocalSurfaceView) findViewById(R.id.localSurfaceViewVideoChat);
        oppsiteSurfaceViewVideoChat = (EMOppositeSurfaceView) findViewById(R.id.oppsiteSurfaceViewVideoChat);
        // Surfaces are handed to the call manager before orientation and camera facing are set.
        EMInstance.getCallManager().setSurfaceView(localSurfaceViewVideoChat, oppsiteSurfaceViewVideoChat);
        EMInstance.getCallManager().getVideoParem().setVideoOritation(EMClientOperation.WSHVideoOrientation.WSHLandscape);
        try {
            // Front camera matches currentCarmae starting at 0; a failure here is only printed and
            // the call goes on.
            manager.setCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
        } catch (HyphenateException e) {
            e.printStackTrace();
        }
    }

    /**
     * 点击扬声器
     */
    public void setSpeakerphoneOn() {
        // Flips the audio route and the flag together, and the icon and label show the route just
        // chosen. Example: when the flag is true, setSpeakerphoneOn(false) runs, the label becomes
        // 听筒 and the flag becomes false.
        if (!isSpeakerphoneOn) {
            audioManager.setSpeakerphoneOn(!isSpeakerphoneOn);
            // 设置扬声器
            iv_ysq.setBackgroundResource(R.drawable.soung_press); // 扬声器
            tv_ysq.setText("扬声器");
            isSpeakerphoneOn = true;
        } else {
            audioManager.setSpeakerphoneOn(!isSpeakerphoneOn);
            iv_ysq.setBackgroundResource(R.drawable.soung); // 听筒
            tv_ysq.setText("听筒");
            isSpeakerphoneOn = false;
        }
    }

    /**
     * View的点击事件
     *
     * @param view
     */
    public void onVideoChatClick(View view) {
        // Dispatches on the tapped view's id; head buttons send a single hardware command with 10
        // as the second argument to getHardware, with no release step.
        switch (view.getId()) {
            case R.id.iv_ysq: // 扬声器的开启
                setSpeakerphoneOn();
                break;
            case R.id.upHeadBTMonitor: // 前视频上
                sendEMCMDJsonString(KBCMD.getString("hardware", KBCMD
                        .getHardware(KBCMD.HARDWARE.CMD.HEAD_UP.getID(), 10), KBCMD.HARDWARE.CMD.HEAD_UP.getMsg()));
                break;
            case R.id.leftHeadBTMonitor: // 前视频左
                sendEMCMDJsonString(KBCMD.getString("hardware", KBCMD
                        .getHardware(KBCMD.HARDWARE.CMD.HEAD_LEFT.getID(), 10), KBCMD.HARDWARE.CMD.HEAD_LEFT.getMsg()));
                break;
            case R.id.downHeadBTMonitor: // 前视频下
                sendEMCMDJsonString(KBCMD.getString("hardware", KBCMD
                        .getHardware(KBCMD.HARDWARE.CMD.HEAD_DOWN.getID(), 10), KBCMD.HARDWARE.CMD.HEAD_DOWN.getMsg()));
                break;
            case R.id.rightHeadBTMonitor: // 前视频右
                sendEMCMDJsonString(KBCMD.getString("hardware",
                        KBCMD.getHardware(KBCMD.HARDWARE.CMD.HEAD_RIGHT.getID(), 10),
                        KBCMD.HARDWARE.CMD.HEAD_RIGHT.getMsg()));
                break;
            case R.id.iv_face2:
                // Shows or hides the direction button panel and swaps the icon to match.
                if (ll_faceitem.getVisibility() == View.GONE) {
                    ll_faceitem.setVisibility(View.VISIBLE);
                    iv_face2.setBackgroundResource(R.drawable.kongzhi_nonal);
                } else {
                    ll_faceitem.setVisibility(View.GONE);
                    iv_face2.setBackgroundResource(R.drawable.kongzhi_press);
                }
                break;
            case R.id.iv_carmare: // 切换摄像
                // The camera is switched first and the flag flipped after, so the callback below
                // sees the new state on the next frame.
                manager.switchCamera();
                if (currentCarmae == 0) {
                    currentCarmae = 1;
                    iv_carmare.setBackgroundResource(R.drawable.camerawitch);
                } else {
                    currentCarmae = 0;
                    iv_carmare.setBackgroundResource(R.drawable.camerawitch_press);
                }
                // 切换后的摄像头画面旋转180度
                EMInstance.setWSHCamerawDataInterFace(new EMClientOperation.WSHCamerawDataInterFace() {
                    @Override
                    public void onProcessData(byte[] data, Camera camera, int width, int height) {
                        // Scratch buffer the same size as the frame, allocated on every frame even
                        // when no rotation happens.
                        byte[] yuv = new byte[data.length];
                        if (currentCarmae == 1) {

                            CameraUtils.YUV420spRotate180(yuv, data, width, height);

                            // Copied back into data itself instead of replacing the reference,
                            // because the callback returns nothing and only changes made inside
                            // the caller's array reach it.
                            for (int i = 0; i < data.length; i++) {
                                data[i] = yuv[i];
                            }
                        }
                    }
                });
                break;
            case R.id.micImageViewVideoChat:
                // Passes the current flag to setMicrophoneMute, so open means mute(true) and
                // closed means mute(false); the flag is flipped only after the call.
                if (ifMicOpen) { // 如果声音处于打开状态
                    audioManager.setMicrophoneMute(ifMicOpen);
                    micImageView.setBackgroundResource(R.drawable.mic_opened);
                    micTextView.setText("静音");
                    ifMicOpen = false;
                } else { // 如果关闭了
                    audioManager.setMicrophoneMute(ifMicOpen);
                    micImageView.setBackgroundResource(R.drawable.mic_closed);
                    micTextView.setText("声音");
                    ifMicOpen = true;
                }
                break;
            case R.id.videochatImageViewVideoChat: // 结束通信，回到上一个Activity
                // endCall throws EMNoActiveCallException when no call is active; catching it lets
                // finish still run and close the screen.
                try {
                    EMClient.getInstance().callManager().endCall();
                } catch (EMNoActiveCallException e) {
                    e.printStackTrace();
                }
                finish();
                break;
            // Same path as the hang-up button: end the call if one is active, then close.
            case R.id.monitorImageViewMonitor2: // 监控 结束
                try {
                    EMClient.getInstance().callManager().endCall();
                } catch (EMNoActiveCallException e) {
                    e.printStackTrace();
                }
                finish();
                break;
        }
    }

    /**
     * 切换前视频为大视图，但也是原有的比例
     */
    public void switchshow() {
        // Integer division runs before the multiply: a width of 1080 gives 1080 / 4 = 270, and 270
        // * 3 = 810, for 4:3; 1081 also gives 810.
        ViewGroup.LayoutParams layoutParams = localSurfaceViewVideoChat.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = width / 4 * 3;
        localSurfaceViewVideoChat.setLayoutParams(layoutParams);

        ViewGroup.LayoutParams layoutParams1 = oppsiteSurfaceViewVideoChat.getLayoutParams();
        // Fixed 480 by 360 pixels, also 4:3, whatever the screen size.
        layoutParams1.width = 480;
        layoutParams1.height = 360;
        oppsiteSurfaceViewVideoChat.setLayoutParams(layoutParams1);

        // Each view is removed from its current parent first, because addView throws
        // IllegalStateException for a child that already has a parent.
        View parent = (View) view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
        View parent1 = (View) view2.getParent();
        if (parent1 instanceof ViewGroup) {
            ((ViewGroup) parent1).removeView(view2);
        }
        // Children added later are drawn on top, so the small remote view lies over the full-width
        // local view.
        fl_one.addView(view);
        fl_one.addView(view2);
    }

    /**
     * 切换后视频为大视图，撑满全屏 ，但也是原有的比例
     */
    public void switchvideo() {
        ViewGroup.LayoutParams layoutParams = localSurfaceViewVideoChat.getLayoutParams();
        layoutParams.width = 480;
        layoutParams.height = 360;
        localSurfaceViewVideoChat.setLayoutParams(layoutParams);

        ViewGroup.LayoutParams layoutParams1 = oppsiteSurfaceViewVideoChat.getLayoutParams();
        // FILL_PARENT is the older name for MATCH_PARENT; the remote view fills fl_one.
        layoutParams1.width = ViewGroup.LayoutParams.FILL_PARENT;
        layoutParams1.height = ViewGroup.LayoutParams.FILL_PARENT;
        oppsiteSurfaceViewVideoChat.setLayoutParams(layoutParams1);
        MyToast.toast("1");
        View parent = (View) view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
        View parent1 = (View) view2.getParent();
        if (parent1 instanceof ViewGroup) {
            ((ViewGroup) parent1).removeView(view2);
        }
        // Reverse order of switchshow: the small local view is added last and lies over the
        // full-size remote view.
        fl_one.addView(view2);
        fl_one.addView(view);
        MyToast.toast("2");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The surface references are dropped here, after the base class has run its own teardown.
        localSurfaceViewVideoChat = null; // 通话界面
        oppsiteSurfaceViewVideoChat = null; // 顾客视频界面
        if (audioManager != null){
            // Mic mute is a device-wide AudioManager setting, so it is cleared here so that
            // leaving the screen while muted does not keep the mic muted.
            audioManager.setMicrophoneMute(false);
        }
    }

    /**
     * 长按setOnTouchListener事件
     *
     * @param v
     * @param event
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // 按住
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A press sends a body command with 1000000 as the getHardware argument; it keeps the
            // body moving until the release branch sends the centre command.
            switch (v.getId()) {
                case R.id.upBodyBTMonitor:
                    sendEMCMDJsonString(KBCMD.getString("hardware", KBCMD
                            .getHardware(KBCMD.HARDWARE.CMD.BODY_UP.getID(), 1000000),
                            KBCMD.HARDWARE.CMD.BODY_UP.getMsg()));
                    break;
                case R.id.leftBodyBTMonitor: // 顾客方向左
                    sendEMCMDJsonString(KBCMD.getString("hardware", KBCMD
                            .getHardware(KBCMD.HARDWARE.CMD.BODY_LEFT.getID(), 1000000),
                            KBCMD.HARDWARE.CMD.BODY_LEFT.getMsg()));
                    break;
                case R.id.downBodyBTMonitor:
                    sendEMCMDJsonString(KBCMD.getString("hardware", KBCMD
                            .getHardware(KBCMD.HARDWARE.CMD.BODY_DOWN.getID(), 1000000),
                            KBCMD.HARDWARE.CMD.BODY_DOWN.getMsg()));
                    break;
                case R.id.rightBodyBTMonitor:
                    sendEMCMDJsonString(KBCMD.getString("hardware", KBCMD
                            .getHardware(KBCMD.HARDWARE.CMD.BODY_RIGHT.getID(), 1000000),
                            KBCMD.HARDWARE.CMD.BODY_RIGHT.getMsg()));

                    break;
                // touch监听的是本地的视频
                case R.id.localSurfaceView:
                    rawX = (int) event.getRawX();
                    rawY = (int) event.getRawY();
                    // The offset from the view's top-left margin is stored, e.g. a touch at raw x
                    // 500 on a view with leftMargin 100 gives xdelta 400.
                    layoutParams = (RelativeLayout.LayoutParams) localSurfaceViewVideoChat.getLayoutParams();
                    xdelta = rawX - layoutParams.leftMargin;
                    ydelta = rawY - layoutParams.topMargin;
                    break;
            }
            // 抬起
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) { // 抬起停止
            // Any ACTION_UP or cancelled touch on a view using this listener sends BODY_CENTER. This
            // ends the body movement started on ACTION_DOWN, with 2 as its value.
            sendEMCMDJsonString(KBCMD.getString("hardware", KBCMD.getHardware(KBCMD
                            .HARDWARE.CMD.BODY_CENTER.getID(), 2),
                    KBCMD.HARDWARE.CMD.BODY_CENTER.getMsg()));
        }
        // Returning false lets the view's own touch handling run; the clickable buttons consume
        // the press that way, so their release events still reach this listener.
        return false;
    }
}
