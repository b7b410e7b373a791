/*
 * Appends the "device" extra of each received broadcast to a static list that the whole process
 * shares; nothing here removes entries, and a broadcast with no such extra adds null.
 */
package com.zendania.xjkb.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GetDeviceReceiver extends BroadcastReceiver {
    public static List<Serializable> list = new ArrayList<>();
    @Override
    public void onReceive(Context context, Intent intent) {
        Serializable device = intent.getSerializableExtra("device");
        list.add(device);
    }
}
