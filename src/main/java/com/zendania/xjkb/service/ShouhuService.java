/*
 * Keeps a TimeReceiver registered for the service's lifetime: onCreate registers it for the
 * once-a-minute time tick, and onDestroy unregisters it.
 */
package com.zendania.xjkb.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.zendania.xjkb.receiver.TimeReceiver;

/**
 * 守护服务：运行时每分钟收到一次时间广播，由TimeReceiver检查并重启本服务和环信服务
 */
public class ShouhuService extends Service {
    private TimeReceiver timeReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // TIME_TICK reaches only receivers registered in code.
        timeReceiver = new TimeReceiver();
        registerReceiver(timeReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed; the start intent
        // itself is not used.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(timeReceiver);
        super.onDestroy();
    }
}
