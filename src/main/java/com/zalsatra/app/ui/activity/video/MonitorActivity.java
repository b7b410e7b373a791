/*
 * Runs a remote video monitoring screen. On creation it sets up audio routing, sends a
 * monitor-begin command, binds the local and remote video surfaces to the call manager, and places
 * a video call if the client is connected. Clicks routed through onMonitorClick toggle the speaker
 * and microphone, save snapshots and recordings to external storage, send head-movement commands,
 * or end the call and close the screen. The four body buttons use touch instead: a press sends a
 * movement command, and a release or cancel sends a centre command. Boolean fields hold the toggle
 * state that each click flips along with the matching icon and label.
 */
package com.zalsatra.app.ui.activity.video;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.EMNoActiveCallException;
import com.hyphenate.media.EMLocalSurfaceView;
import com.hyphenate.media.EMOppositeSurfaceView;
import com.zendania.xjkb.R;
import com.zendania.xjkb.utils.MyToast;

import java.io.File;

import library.EMChat.EMClientOperation;
import library.EMChat.KBCMD;

public class MonitorActivity extends BaseVideoActivity implements View.OnTouchListener{

    private static final String TAG = MonitorActivity.class.getSimpleName();

    private EMLocalSurfaceView localSurfaceViewMonitor;

    private EMOppositeSurfaceView oppsiteSurfaceViewMonitor;

    private ImageView voiceImageView;

    private ImageView recordImageView;

    private TextView voiceTextView;

    private TextView monitorTextView;

    private TextView takePictureTextView;

    private TextView recordTextView;

    private RelativeLayout rl_connect;
    private TextView tvLoginTitle;

    private ImageButton upBodyBTMonitor;

    private ImageButton leftBodyBTMonitor;

    private ImageButton downBodyBTMonitor;

    private ImageButton rightBodyBTMonitor;

    private int hXprogressid;
    /**
     * Picks which branch the next microphone tap takes. It starts true even though initUI mutes
     * the microphone, so the first tap unmutes it.
     */
    private boolean ifHaveVoice = true;

    /**
     * True while no recording is running, so the next saveVedio call starts one. False while
     * recording, so the next call stops it and reports the path.
     */
    protected boolean recordState = true;

    private boolean isCounting = false;
    private int enableTime = 3000;
    // Audio Manage
    private AudioManager audioManager;
    private ImageView iv_ysq;
    private TextView tv_ysq;
    /**
     * Mirrors the speaker routing set in initUI; setSpeakerphoneOn flips it together with the icon
     * and label.
     */
    boolean isSpeakerphoneOn = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voideconnect_layout);
        initUI();
        initConfig();
    }


    @Override
    protected void settvtext(String data) {
        tvLoginTitle.setText(data);
    }

    @Override
    protected void addview() {
        rl_connect.setVisibility(View.GONE);
    }

    private void initUI() {
        // Keeps the display on for the whole session so the screen does not lock during
        // monitoring.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.setSpeakerphoneOn(true); // 默认免持话筒播放
        audioManager.setMicrophoneMute(true); // 话筒静音

        rl_connect = (RelativeLayout) findViewById(R.id.rl_connect);
        tvLoginTitle = (TextView) findViewById(R.id.tv_login_title);

         iv_ysq= (ImageView) findViewById(R.id.iv_ysq);
        tv_ysq= (TextView) findViewById(R.id.tv_ysq);

        voiceImageView= (ImageView) findViewById(R.id.voiceImageViewMonitor);
        recordImageView= (ImageView) findViewById(R.id.recordImageViewMonitor);
        voiceTextView= (TextView) findViewById(R.id.voicetEXTViewMonitor);
        monitorTextView=(TextView) findViewById(R.id.monitorTextViewMonitor);
        takePictureTextView= (TextView) findViewById(R.id.takePictureTextViewMonitor);
        recordTextView=(TextView) findViewById(R.id.recordTextViewMonitor);

        upBodyBTMonitor=(ImageButton) findViewById(R.id.upBodyBTMonitor);
        leftBodyBTMonitor= (ImageButton) findViewById(R.id.leftBodyBTMonitor);
        downBodyBTMonitor=(ImageButton) findViewById(R.id.downBodyBTMonitor);
        rightBodyBTMonitor=(ImageButton) findViewById(R.id.rightBodyBTMonitor);

        upBodyBTMonitor.setOnTouchListener(this);
        leftBodyBTMonitor.setOnTouchListener(this);
        downBodyBTMonitor.setOnTouchListener(this);
        rightBodyBTMonitor.setOnTouchListener(this);

        // Orientation is set here, before the begin command is sent, and set again after the
        // surfaces are attached at the end of this method.
        EMInstance.getCallManager().getVideoParem().setVideoOritation(EMClientOperation.WSHVideoOrientation.WSHLandscape);//设置远程视频方向
        // Sends the monitor-begin command before initConfig places the call.
        sendEMCMDJsonString(KBCMD.getString("monitor",KBCMD.getEMCMD(KBCMD.MONITOR.CMD.BEGIN.getAction()),KBCMD.MONITOR.CMD.BEGIN.getMsg()));

        localSurfaceViewMonitor = (EMLocalSurfaceView) findViewById(R.id.localSurfaceViewMonitor);
        oppsiteSurfaceViewMonitor = (EMOppositeSurfaceView) findViewById(R.id.oppsiteSurfaceViewMonitor);

        EMInstance.getCallManager().setSurfaceView(localSurfaceViewMonitor, oppsiteSurfaceViewMonitor);

        EMInstance.getCallManager().getVideoParem().setVideoOritation(EMClientOperation.WSHVideoOrientation.WSHLandscape);
    }

    private void initConfig() {
        // Without a live connection no call is attempted. The overlay is hidden and a toast
        // reports the failure, but the screen stays open with empty surfaces.
        if(EMClient.getInstance().isConnected()){
            EMInstance.getCallManager().makeVideoCall(TOUSER);
        }else {
            rl_connect.setVisibility(View.GONE);
            MyToast.toast("服务故障 或者 网络故障");
        }
    }
    public void setSpeakerphoneOn() {
        // Routes audio to the inverse of the current flag and then flips the flag, so each call
        // alternates between speaker and earpiece. Starting from true, the first call turns the
        // speaker off.
        if (!isSpeakerphoneOn) {
            audioManager.setSpeakerphoneOn(!isSpeakerphoneOn);
            iv_ysq.setBackgroundResource(R.drawable.soung_press);
            tv_ysq.setText("扬声器");
            isSpeakerphoneOn = true;
        } else {
            audioManager.setSpeakerphoneOn(!isSpeakerphoneOn);
            iv_ysq.setBackgroundResource(R.drawable.soung);
            tv_ysq.setText("听筒");
            isSpeakerphoneOn = false;
        }
    }
    public void onMonitorClick(View view) {
        // Ids not listed in this switch are ignored.
        switch (view.getId()){
            case R.id.iv_ysq:
                setSpeakerphoneOn();
                break;
            case R.id.voiceImageViewMonitor:
                // Mute is set to the inverse of the flag before the flag flips. With the flag
                // true, setMicrophoneMute(false) runs and the flag becomes false; the next tap
                // then mutes again.
                if(ifHaveVoice){
                    audioManager.setMicrophoneMute(!ifHaveVoice);
                    voiceImageView.setBackgroundResource(R.drawable.mic_closed);
                    voiceTextView.setText("声音");
                    ifHaveVoice=false;
                }else{
                    audioManager.setMicrophoneMute(!ifHaveVoice);//话筒静音
                    voiceImageView.setBackgroundResource(R.drawable.mic_opened);
                    voiceTextView.setText("静音");
                    ifHaveVoice=true;
                }

                break;
            case R.id.takePictureImageViewMonitor:
                saveTakePicture();
                break;
            case R.id.recordImageViewMonitor:
                saveVedio();
                break;
            case R.id.monitorImageViewMonitor:
            case R.id.monitorImageViewMonitor2:
                // endCall throws when there is no active call, for example after initConfig
                // skipped the call. The exception is printed and the screen still finishes.
                try {
                    EMClient.getInstance().callManager().endCall();
                } catch (EMNoActiveCallException e) {
                    e.printStackTrace();
                }
                finish();
                break;
            case  R.id.upHeadBTMonitor:
                // Each head button sends a single hardware command with argument 10. Unlike the
                // body buttons, nothing follows on release.
                sendEMCMDJsonString(KBCMD.getString("hardware",KBCMD.getHardware(KBCMD.HARDWARE.CMD.HEAD_UP.getID(),10),KBCMD.HARDWARE.CMD.HEAD_UP.getMsg()));
                break;
            case  R.id.leftHeadBTMonitor:
                sendEMCMDJsonString(KBCMD.getString("hardware",KBCMD.getHardware(KBCMD.HARDWARE.CMD.HEAD_LEFT.getID(),10),KBCMD.HARDWARE.CMD.HEAD_LEFT.getMsg()));
                break;
            case R.id.downHeadBTMonitor:
                sendEMCMDJsonString(KBCMD.getString("hardware",KBCMD.getHardware(KBCMD.HARDWARE.CMD.HEAD_DOWN.getID(),10),KBCMD.HARDWARE.CMD.HEAD_DOWN.getMsg()));
                break;
            case R.id.rightHeadBTMonitor:
                sendEMCMDJsonString(KBCMD.getString("hardware",KBCMD.getHardware(KBCMD.HARDWARE.CMD.HEAD_RIGHT.getID(),10),KBCMD.HARDWARE.CMD.HEAD_RIGHT.getMsg()));
                break;
        }
    }

    // 视频录制
    public void saveVedio() {
        // Recording needs mounted external storage. Otherwise only a toast is shown and
        // recordState stays unchanged.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(Environment.getExternalStorageDirectory() + "/xjkb_vedio/");
            // mkdir creates only the last path segment, and its result is not checked before
            // recording starts.
            if (!file.exists()) {
                file.mkdir();
            }
            if(recordState){
                //调用startVideoRecord录制视频，录制的文件根据参数iPathName生成到指定的目录，并命名。
                EMInstance.getCallManager().getVideoParem().startVideoRecord(Environment.getExternalStorageDirectory() + "/xjkb_vedio/");
                recordImageView.setBackgroundResource(R.drawable.end_record_button_bg);
                recordState = false;
            }else{
                // 调用stopVideoRecrod停止录制视频。返回录制视频的全路径名称。
                String path = EMInstance.getCallManager().getVideoParem().stopVideoRecord();
                recordImageView.setBackgroundResource(R.drawable.begin_record_button_bg);
                // Reset so the next tap starts a new recording rather than stopping again.
                recordState = true;
                MyToast.toast("视频保存路径:" + path);
            }
        } else {
            MyToast.toast("你的手机没有内存卡，无法保存图片或者视频！");
        }
    }

    // 图片保存
    public void saveTakePicture() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String imgPath = Environment.getExternalStorageDirectory() + "/xjkb_images/";
            File file = new File(imgPath);
            if (!file.exists()) {
                file.mkdir();
            }
            // The current time in milliseconds names each image; for example, 1234567890123 gives
            // xjkb_images/1234567890123.jpg under the storage root.
            String fileName = imgPath + System.currentTimeMillis() + ".jpg";
            EMClient.getInstance().callManager().getVideoCallHelper().takePicture(fileName);
            // The toast reports the requested path as soon as takePicture returns.
            MyToast.toast("图片保存路径：" + fileName);
        } else {
            MyToast.toast("你的手机没有内存卡，无法保存图片或者视频！");
        }
    }


    // 按下0 松开1 移动2
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // result stays false, so this listener never consumes the event and the button's own touch
        // handling still runs.
        boolean result = false;
        // Only the press sends a movement command; ACTION_MOVE events in between send nothing.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            switch (v.getId()) {
                case R.id.upBodyBTMonitor:
                    sendEMCMDJsonString(KBCMD.getString("hardware",KBCMD.getHardware(KBCMD.HARDWARE.CMD.BODY_UP.getID(),1000000),KBCMD.HARDWARE.CMD.BODY_UP.getMsg()));
                    break;
                case R.id.leftBodyBTMonitor:
                    sendEMCMDJsonString(KBCMD.getString("hardware",KBCMD.getHardware(KBCMD.HARDWARE.CMD.BODY_LEFT.getID(),1000000),KBCMD.HARDWARE.CMD.BODY_LEFT.getMsg()));
                    break;
                case R.id.downBodyBTMonitor:
                    sendEMCMDJsonString(KBCMD.getString("hardware",KBCMD.getHardware(KBCMD.HARDWARE.CMD.BODY_DOWN.getID(),1000000),KBCMD.HARDWARE.CMD.BODY_DOWN.getMsg()));
                    break;
                case R.id.rightBodyBTMonitor:
                    sendEMCMDJsonString(KBCMD.getString("hardware",KBCMD.getHardware(KBCMD.HARDWARE.CMD.BODY_RIGHT.getID(),1000000),KBCMD.HARDWARE.CMD.BODY_RIGHT.getMsg()));
                    break;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Any of the four body buttons sends the same centre command on release or a cancelled
            // touch, whichever one was pressed.
            sendEMCMDJsonString(KBCMD.getString("hardware",KBCMD.getHardware(KBCMD.HARDWARE.CMD.BODY_CENTER.getID(),2),KBCMD.HARDWARE.CMD.BODY_CENTER.getMsg()));
        }
        return result;
    }
    @Override
    protected void onDestroy() {
        // Unmutes the microphone on exit so the mute set in initUI does not outlast this screen.
        // The null check covers destruction before initUI assigned the manager.
        super.onDestroy();

        if(audioManager != null) {
            audioManager.setMicrophoneMute(false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false without calling super, so Activity's default key handling is skipped. The
        // end-call buttons end the call before finishing.
        return false;
    }
}
