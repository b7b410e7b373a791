/*
 * Base xUtils callback that passes the raw reply string and the shared Gson from SimpleUtils to
 * the subclass, without parsing it or checking any code. On failure it closes the loading dialog
 * and passes the error text to onNetError. Only the error path closes the dialog here.
 */
package com.zendania.xjkb.utils;

import com.google.gson.Gson;

import org.xutils.common.Callback;

public abstract class OtherXutilCallBack implements Callback.CommonCallback<String> {
    @Override
    public void onError(Throwable throwable, boolean isOnCallback) {
        ShowLoadDia.dimiss();
        onNetError(throwable.toString(), isOnCallback);
    }

    @Override
    public void onCancelled(Callback.CancelledException cancelledException) {

    }

    @Override
    public void onFinished() {

    }

    @Override
    public void onSuccess(String result) {
        onGetResoulst(result, SimpleUtils.getgson());
    }

    public abstract void onNetError(String error, boolean isOnCallback);

    public abstract void onGetResoulst(String result, Gson gson);



}
