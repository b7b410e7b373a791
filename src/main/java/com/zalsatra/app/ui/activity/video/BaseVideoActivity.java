/*
 * Base for a video-call screen: on creation it reads the peer id from the launching intent, builds
 * a progress HUD, starts a heartbeat timer and registers call-state and command-message listeners
 * on the shared EMClientOperation instance. The timer sends heartbeat command messages to TOUSER
 * on each beat and finishes the activity when its timeout fires. Incoming heartbeat commands and
 * the connecting and connected call states pass heartBeatWholeTime to setDefaultNTimeOut again.
 * Subclasses add their video views through addview once the call is accepted, and show status text
 * through settvtext. A disconnect maps the call error to a toast and callingState, then closes the
 * screen; onDestroy stops the timer and hands the listeners back to the application.
 */
package com.zalsatra.app.ui.activity.video;

import android.app.Activity;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chat.EMCallStateChangeListener.CallError;
import com.hyphenate.chat.EMCallStateChangeListener.CallState;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.EMNoActiveCallException;
import com.zalsatra.app.tools.TimerUtils;
import com.zendania.xjkb.BaseApplication;
import com.zendania.xjkb.R;
import com.zendania.xjkb.utils.MyToast;
import com.zendania.xjkb.utils.ShareedPreferencesUtils;
import com.zendania.xjkb.view.iv.CancalDialog;

import java.util.List;

import library.EMChat.EMClientOperation;
import library.EMChat.KBCMD;
import library.EMChat.LogV;
import library.dialog.ProgressHUD;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseVideoActivity extends Activity {

    private static final String TAG = "BaseVideoActivity";
    protected EMClientOperation EMInstance;

    protected TimerUtils timerUtils;

    /**
     * Peer id that every command message goes to; set once in initConfig before the timer starts
     * sending.
     */
    protected String TOUSER;

    /**
     * Passed to sendWithTime in initTimer alongside 0, so it sets the heartbeat timing.
     */
    protected int heartBeat = 5000;
    protected int delayFinishTime = 1000;
    /**
     * Value handed to setDefaultNTimeOut at start and again on each sign of life from the peer.
     */
    protected int heartBeatWholeTime = 10;
    /**
     * Becomes true on CONNECTED or ACCEPTED and decides whether a later disconnect closes the
     * screen at once or after a one-second delay.
     */
    protected boolean toUserState = false;
    private TextView tvLoginTitle;
    protected View view1;

    /**
     * Starts as CANCED and changes only for the disconnect errors mapped in the DISCONNNECTED
     * branch; other errors leave it as it was.
     */
    protected CallingState callingState = CallingState.CANCED;

    enum CallingState {
        CANCED,
        NORMAL,
        REFUESD,
        BEREFUESD,
        UNANSWERED,
        OFFLINE,
        NORESPONSE,
        BUSY,
        VERSION_NOT_SAME
    }


    /**
     * 进度条
     */
    protected CancalDialog dialog;
    protected ProgressHUD hud;

    protected int currentconnectstate = 0;
    private SharedPreferences sp;

    /**
     * Called on the UI thread once the peer accepts the call, to put the video views on screen.
     */
    protected abstract void addview();

    /**
     * Called on the UI thread with status text, for example when both sides reach CONNECTED.
     */
    protected abstract void settvtext(String s);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initConfig();
        initHUD();
        initTimer();
        initListener();
    }


    /**
     * Builds a full-screen connecting dialog whose hang-up image ends the call and finishes the
     * activity. If endCall throws because no call is active, the exception is only printed and
     * finish still runs.
     */
    private void initProgress() {
        dialog = new CancalDialog(this, R.style.dialog);
        View view = View.inflate(this, R.layout.voideconnect_layout, null);
        dialog.setCanceledOnTouchOutside(false);
        tvLoginTitle = ((TextView) view.findViewById(R.id.tv_login_title));
        ImageView ibtt = (ImageView) view.findViewById(R.id.monitorImageViewMonitor2);
        ibtt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    tvLoginTitle.setText("正在挂断");
                    EMClient.getInstance().callManager().endCall();
                } catch (EMNoActiveCallException e) {
                    e.printStackTrace();
                }
                 finish();
            }
        });
        tvLoginTitle.setText("正在连接中...");
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.onWindowAttributesChanged(wl);
    }

    private void initConfig() {
        sp = ShareedPreferencesUtils.getSp();

        // A null or empty extra falls back to the fixed id below, so TOUSER is never null after
        // this method.
        String  touser = getIntent().getStringExtra("QRCODE_CONTENT");
        if (touser != null && !touser.isEmpty()){
            TOUSER = touser;
        }else {
            TOUSER = "10145";
        }

    }

    protected void initHUD() {
        hud = ProgressHUD.create(this)
                .setStyle(ProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(true);
    }

    protected void initTimer() {
        timerUtils = new TimerUtils();
        // Timeout detection is switched on here, so onTimeOut below can close the screen if no
        // heartbeat re-arms the timer.
        timerUtils.setNTimeOutDetect(true);
        timerUtils.setDefaultNTimeOut(heartBeatWholeTime);
        timerUtils.setTimeOutListener(new TimerUtils.TimeOutListener() {
            @Override
            public void onTimeOut() {
                LogV.Log(TAG, "onTimeOut");
                // Closing the activity on timeout also runs onDestroy, which stops this timer.
                finish();
            }

            @Override
            public void onTimeBeat() {
                LogV.Log(TAG, "onTimeBeat");
                // Each beat builds a "heartbeat" command with the SEND action and message from
                // KBCMD and sends it to TOUSER through sendEMCMDJsonString.
                sendEMCMDJsonString(KBCMD.getString("heartbeat",
                        KBCMD.getEMCMD(KBCMD.HEARTBEAT.CMD.SEND.getAction()),
                        KBCMD.HEARTBEAT.CMD.SEND.getMsg()));
            }
        });

        timerUtils.sendWithTime(0, heartBeat);
    }


    protected void initListener() {

        EMInstance = EMClientOperation.getInstance(BaseVideoActivity.this);
        EMInstance.setWSHCallListernerInterFace(new EMClientOperation.WSHCallListernerInterFace() {

            @Override
            public void onCallStateChanged(final CallState callState, CallError error) {
                Log.e("Vodiestate", "视频状态" + callState);
                switch (callState) {
                    case CONNECTING: // 正在连接对方
                        LogV.Log(TAG, "正在连接对方");
                        // Reaching this state re-arms the timeout in the same way a received
                        // heartbeat does.
                        timerUtils.setDefaultNTimeOut(heartBeatWholeTime);
                        break;
                    case CONNECTED: // 双方已经建立连接
                        LogV.Log(TAG, "双方已经建立连接");
                        toUserState = true;
                        timerUtils.setDefaultNTimeOut(heartBeatWholeTime);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                settvtext("连接已建立，请稍等");
                            }
                        });
                        break;
                    case ACCEPTED: // 电话接通成功
                        toUserState = true;
                        LogV.Log(TAG, "对方电话接通成功");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                addview();
                            }
                        });
                        break;
                    case DISCONNNECTED: // 电话断了
                        LogV.Log(TAG, "电话挂断了");
                        // The error is copied into a final local so that the anonymous Runnable
                        // can capture it.
                        final CallError fError = error;
                        runOnUiThread(new Runnable() {
                            // The Handler is created inside run on the UI thread, so the delayed
                            // finish is posted to the main looper. Before any connection
                            // (toUserState false) the screen stays open for one more second; after
                            // a connection it closes at once.
                            private void postDelayedCloseMsg() {
                                if (!toUserState) {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            finish();
                                        }
                                    }, 1000L);
                                } else {
                                    finish();
                                }
                            }

                            @Override
                            public void run() {

                                String st1 = getResources().getString(R.string.The_other_party_refused_to_accept);
                                String st2 = getResources().getString(R.string.Connection_failure);
                                String st3 = getResources().getString(R.string.The_other_party_is_not_online);
                                String st4 = getResources().getString(R.string.The_other_is_on_the_phone_please);
                                String st5 = getResources().getString(R.string.The_other_party_did_not_answer);

                                // Only REJECTED, ERROR_INAVAILABLE, ERROR_BUSY, ERROR_NORESPONSE
                                // and the two version errors change callingState. ERROR_TRANSPORT
                                // shows a toast without changing it, and ERROR_NORESPONSE changes
                                // it without a toast.
                                if (fError == CallError.REJECTED) {
                                    callingState = CallingState.BEREFUESD;
                                    MyToast.toast("对方拒绝了你的请求");
                                } else if (fError == CallError.ERROR_TRANSPORT) {
                                    MyToast.toast("对方网络故障");
                                } else if (fError == CallError.ERROR_INAVAILABLE) {
                                    callingState = CallingState.OFFLINE;
                                    MyToast.toast("对方不在线");
                                } else if (fError == CallError.ERROR_BUSY) {
                                    callingState = CallingState.BUSY;
                                    MyToast.toast("对方正在通话中");
                                } else if (fError == CallError.ERROR_NORESPONSE) {
                                    callingState = CallingState.NORESPONSE;
                                } else if (fError == CallError.ERROR_LOCAL_VERSION_SMALLER ||
                                        fError == CallError.ERROR_PEER_VERSION_SMALLER) {
                                    callingState = CallingState.VERSION_NOT_SAME;
                                    MyToast.toast("双方机型对不上");
                                }
                                // Runs for every error, including unmatched ones, so any
                                // disconnect closes the screen.
                                postDelayedCloseMsg();
                            }
                        });
                        break;
                    case NETWORK_UNSTABLE:
                        if (error == CallError.ERROR_NO_DATA) {
                            LogV.Log(TAG, "网络不稳定");
                        } else {
                            LogV.Log(TAG, "无通话数据");
                        }
                        break;
                    case NETWORK_NORMAL:
                        LogV.Log(TAG, "网络恢复正常");
                        break;
                    default:
                        break;
                }
            }
        });


        EMInstance.setWSHMessageListenerInterFace(new EMClientOperation.WSHMessageListenerInterFace() {

            @Override
            public void onMessageReceived(List<EMMessage> messages) {

            }

            @Override
            public void onCmdMessageReceived(List<EMMessage> messages) {
                LogV.Log(TAG, "onCmdMessageReceived");
                // Every command message's action string is parsed as JSON. A heartbeat type
                // re-arms the timeout, and an action that fails to parse or lacks "type" is
                // printed and skipped, so the rest of the list is still handled.
                for (EMMessage msg : messages) {
                    EMCmdMessageBody cmdBody = (EMCmdMessageBody) msg.getBody();
                    String json = cmdBody.action();
                    LogV.Log(TAG, "json:" + json);
                    try {
                        JSONObject obj = new JSONObject(json);
                        String cmd = (String) obj.get("type");
                        if (cmd.equals("heartbeat")) {
                            timerUtils.setDefaultNTimeOut(heartBeatWholeTime);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onMessageReadAckReceived(List<EMMessage> messages) {

            }

            @Override
            public void onMessageDeliveryAckReceived(List<EMMessage> message) {
            }

            @Override
            public void onMessageChanged(EMMessage message, Object change) {

            }
        });
    }

    protected void sendEMCMDJsonString(String jsonString) {
        // Relies on initListener having set EMInstance; the payload goes to TOUSER as a command
        // message.
        EMInstance.getChatManager().sendCDMMessage(TOUSER, jsonString);
    }

    /**
     * Builds {"type":type,"data":{"cmd":cmd}}; for example, type "heartbeat" with cmd 3 yields
     * {"type":"heartbeat","data":{"cmd":3}}. If a put fails, it returns whatever was filled in up
     * to that point.
     */
    protected String getJsonString(String type, int cmd) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("type", type);
            JSONObject dataJsonObj = new JSONObject();
            dataJsonObj.put("cmd", cmd);
            jsonObj.put("data", dataJsonObj);
            return jsonObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogV.Log(TAG, "onDestroy");
        if (timerUtils != null) {
            // Stopping the timer first keeps further beats from sending heartbeats or calling
            // finish after destruction; nulling it marks it as released.
            timerUtils.stopSend();
            timerUtils = null;
        }
        // The client's listeners are shared: drop this screen's and give the push notices theirs back.
        EMInstance.setWSHCallListernerInterFace(null);
        ((BaseApplication) getApplication()).setMessageListener();
        // The camera-data callback is replaced with one that does nothing with the frame, so later
        // frames no longer reach this screen's handler.
        EMInstance.setWSHCamerawDataInterFace(new EMClientOperation.WSHCamerawDataInterFace() {
            @Override
            public void onProcessData(byte[] myData, Camera camera, int sizeX, int sizeY) {
                byte[] ret = new byte[myData.length];
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false without calling the superclass, so the Activity's own onKeyDown handling
        // is skipped for every key.
        return false;
    }
}
