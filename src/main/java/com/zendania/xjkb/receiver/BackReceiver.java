/*
 * A broadcast receiver that, on every broadcast it gets, builds a new UnbindEquepmentPager with
 * auto-link off and keeps it in a field.
 */
package com.zendania.xjkb.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zendania.xjkb.pager.UnbindEquepmentPager;

public class BackReceiver extends BroadcastReceiver {
    private UnbindEquepmentPager pager;
    private boolean mIfAutoLink = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        pager = new UnbindEquepmentPager( mIfAutoLink);
    }
}
