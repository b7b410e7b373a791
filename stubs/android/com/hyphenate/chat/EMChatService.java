// Stand-in for the Hyphenate (Easemob) chat SDK: the background service that keeps the chat
// connection. The stand-in client needs no connection, so the service only stays started.
package com.hyphenate.chat;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class EMChatService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
