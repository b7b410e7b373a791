/*
 * Sets up app-wide state for the process. The constructor fills the static context and handler and
 * starts xUtils. onCreate then records the main thread id, prepares the notification builder,
 * starts the chat client wrapper with a receiver for "Notification_messages", and installs a chat
 * message listener. Each incoming chat message is turned into a string. When it holds a nested
 * JSON payload, that payload becomes a NotifiMesBean and a system notification. Every message is
 * then rebroadcast with the "com.zendania.xjkb.msgs_tuisong" action. Static helpers give access to
 * the context, handler and toasts.
 */
package com.zendania.xjkb;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.hyphenate.chat.EMMessage;
import com.zendania.xjkb.bean.MessageCode;
import com.zendania.xjkb.bean.NotifiMesBean;
import com.zendania.xjkb.utils.MyToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import library.EMChat.EMClientOperation;
import library.EMChat.LogV;

import org.xutils.x;

public class BaseApplication extends Application {
    /**
     * Assigned in the constructor, before onCreate, so any code that runs after the Application
     * object exists can use it.
     */
    public static Handler handler;
    public static Context context;
    private static int mainThreadId;
    private static String TAG = "AppApplication";
    public static int REGISTER_PATH = 0;
    private EMClientOperation instance;
    private Intent intent;
    public MessageCode jsonbean;
    public ArrayList<MessageCode.Message> list;
    public Boolean slidingMenuDataSet = false;
    public Boolean b2 = false;
    public int jishuqi = 0;  // 计数器

    public static HashMap<String, Boolean> bondstate = new HashMap<>();


    /**
     * The Handler is created on the thread that builds the Application, which is the main thread,
     * so posts to it run there.
     */
    public BaseApplication() {
        context = this;
        handler = new Handler();
        x.Ext.init(this);
        x.Ext.setDebug(true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        /** 设置强制输出LOG文件的Log */
        LogV.setIfLog(true);
        /** 开启为LOG增设HEADER */
        LogV.setIfAddHead(true);
        // Application.onCreate runs on the main thread, so this thread id identifies the UI
        // thread.
        mainThreadId = android.os.Process.myTid();
        // Order matters: showNotify uses mBuilder from initNotification, and setMessageListener
        // uses instance from initData.
        initNotification();
        initData();
        setMessageListener();
    }




    private void initData() {

        instance = EMClientOperation.getInstance(this);
        instance.setDebugMode(true)// 打印日志
                .setAutoLoginMode(true) // 自动登录
                .setStateListerner(true) // 监听连接状态
                .setMessageListerner(true)// 监听消息状态
                .setCallListerner(true) // 监听通话状态
                .init();

        MessageReceiver receiver = new MessageReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Broadcasts with this action reach MessageReceiver, which clears notification 100 and
        // reacts to the "type" extra.
        intentFilter.addAction("Notification_messages");
        registerReceiver(receiver, intentFilter);

    }


    public void setMessageListener() {
        instance.setWSHMessageListenerInterFace(new EMClientOperation.WSHMessageListenerInterFace() {
            private Intent intent;
            private String type;

            @Override
            public void onMessageReceived(List<EMMessage> messages) {
                for (EMMessage message : messages) {

                    String msg = message.toString();



                    // Messages that carry angle-bracket keys are turned into JSON by swapping
                    // every '<' and '>' for a double quote, so {<type>:<x>} becomes {"type":"x"}.
                    if (msg.contains("{<type>:")) {
                        msg = msg.replaceAll("<", "\"");
                        msg = msg.replaceAll(">", "\"");
                    }


                    //主动推送的消息 用广播发送


                    int start = msg.indexOf('{');
                    // end is the second '{', so a payload is parsed only when the string has at
                    // least two braces. Example: for body:{"type":{"option":"hi"}}, the substring
                    // runs from the inner brace to just before the last character, giving
                    // {"option":"hi"}.
                    int end = msg.indexOf('{', start + 1);
                    NotifiMesBean notifiMesBean = null;
                    // 纯文本消息里没有JSON，只发广播
                    if (end != -1) {
                        String json = msg.substring(end,msg.length()-1);
                        Log.e(TAG,json);
                        Gson gson = new Gson();
                        notifiMesBean = gson.fromJson(json, NotifiMesBean.class);
                    }



                    // The broadcast is the same either way; only a parsed payload also raises a
                    // system notification with its option text.
                    if (notifiMesBean != null) {
                        // 发送一个消息
                        showNotify(notifiMesBean.option);
                        intent = new Intent("com.zendania.xjkb.msgs_tuisong");
                        intent.putExtra("msg", msg);
                        context.sendBroadcast(intent);

                    } else {
                        intent = new Intent("com.zendania.xjkb.msgs_tuisong");
                        intent.putExtra("msg", msg);
                        context.sendBroadcast(intent);
                    }
                }

            }

            @Override
            public void onMessageReadAckReceived(List<EMMessage> messages) {
                Log.e(TAG, "onMessageReadAckReceived");
            }

            @Override
            public void onMessageDeliveryAckReceived(List<EMMessage> message) {
                Log.e(TAG, "onMessageDeliveryAckReceived");
            }

            @Override
            public void onMessageChanged(EMMessage message, Object change) {
                Log.e(TAG, "onMessageChanged");
            }

            @Override
            public void onCmdMessageReceived(List<EMMessage> messages) {
                Log.e(TAG, "onCmdMessageReceived");
            }
        });
    }

    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mBuilder;//Notification Builder类


    public void initNotification() {
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(this);
    }

    /**
     * The single builder is reused, so each call overwrites the previous settings. The fixed id
     * 100 makes each notification replace the last one.
     */
    public void showNotify(String content) {
        BitmapDrawable drawableMap = (BitmapDrawable) getResources().getDrawable(R.drawable.logo3);
        mBuilder.setSmallIcon(R.drawable.msg_logo)
                .setLargeIcon(drawableMap.getBitmap())
                .setContentText(content)
                .setContentTitle("请求消息")
                .setDefaults(Notification.DEFAULT_ALL)
                .setTicker("示例应用消息");


        // 点击通知打开的页面
        Intent resultIntent = new Intent(context, MessagesActivity.class);

        //设置返回的堆栈结果： 跳转的界面
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

        // Adds the intent to the top of the stack
        stackBuilder.addParentStack(MessageResolverActivity.class);
        // The back stack gets MessageResolverActivity's declared parents, then MessagesActivity on
        // top, which opens on tap.
        stackBuilder.addNextIntent(resultIntent);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras on each call.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);

        int mNotificationId = 100;
        Notification mNotification = mBuilder.build();
        // Assignment, not OR, so flags already set by build() are replaced by FLAG_SHOW_LIGHTS
        // alone.
        mNotification.flags =Notification.FLAG_SHOW_LIGHTS;

        mNotificationManager.notify(mNotificationId,mNotification);
    }

    /**
     * 得到主界面的pendingIntent
     */
    public PendingIntent getDefalutIntent(int flags) {

        // Builds a PendingIntent that opens HomeActivity with request code 0 and
        // FLAG_UPDATE_CURRENT.
        Intent intent = new Intent(this, HomeActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }
    public static Context getContext() {
        return context;
    }

    public void setJsonBean(MessageCode message) {
        this.jsonbean = message;
    }



    public static int getMainThreadId() {
        return mainThreadId;
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /* 显示Toast */
    public static void showToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static Handler getHandler() {
        return handler;
    }


    /**
     * 判断当前应用程序处于前台还是后台
     */
    public boolean isBackground(Context context) {
        // Stays false if no process carries the package name; the loop stops at the first process
        // that matches.
        boolean background = false;
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {

            if (!appProcess.processName.equals(context.getPackageName())) {
                continue;
            }
            // Only BACKGROUND or PERCEPTIBLE_PRE_26 importance counts as background; foreground
            // and visible levels return false.
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND || appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE_PRE_26) {
                background = true;
            }
            break;
        }
        return background;
    }

    public class MessageReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            //监听通知点击后拿到返回的值
            mNotificationManager.cancel(100);
            // A missing "type" gives -1, so only 1 (ignore) and 2 (agree) show a toast; any other
            // value just clears the notification.
            int i = intent.getIntExtra("type",-1);
            Log.e("type",""+i);
            if (i==1){
            MyToast.toast("忽略");
            }else if (i==2){
                MyToast.toast("同意");

            }
        }
    }






}
