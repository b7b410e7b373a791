/*
 * On each broadcast, scans the running services for ShouhuService and EMChatService and starts
 * both of them when ShouhuService is not found.
 */
package com.zendania.xjkb.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hyphenate.chat.EMChatService;
import com.zendania.xjkb.service.ShouhuService;

import java.util.List;

public class TimeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        Boolean isstart = false;
        Boolean isChatStart =false;
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for as many running services as the platform will report.
        List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo info: list
             ) {
            String serviceName = info.service.getClassName();
            // Services are matched by comparing full class-name strings, and the loop stops early
            // once both have been seen.
            if(serviceName.equals("com.zendania.xjkb.service.ShouhuService")){
              isstart = true;
            }else if(serviceName.equals("com.hyphenate.chat.EMChatService")){
                isChatStart = true;
            }
            if(isstart==true&&isChatStart==true){
                break;
            }
        }
        System.out.println("服务广播------------》"+isstart);
        // Only the absence of ShouhuService triggers the start; EMChatService is started alongside
        // it with the "boot" reason, whatever isChatStart holds.
        if(isstart==false){
            Intent startshouhu = new Intent(context, ShouhuService.class);
            context.startService(startshouhu);
            Intent startserver = new Intent(context,
                    EMChatService.class);
            startserver.putExtra("reason","boot");
            context.startService(startserver);
        }
    }
}
