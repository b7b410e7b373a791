/*
 * Base xUtils string callback that closes the loading dialog, parses the reply as
 * ApplicationMessage with Gson and passes code 1 on to onGetResoulsts. Code 1000 shows the
 * message, closes every activity and opens login; any other code only toasts its msg. A reply that
 * cannot be parsed toasts a fixed text. Network failures toast a message built by ErrorUtils and
 * then call onNetError.
 */
package com.zendania.xjkb.utils;

import com.google.gson.Gson;
import com.zendania.xjkb.BaseActivity;
import com.zendania.xjkb.BaseApplication;
import com.zendania.xjkb.bean.ApplicationMessage;
import com.zendania.xjkb.lv.utils.ErrorUtils;

import org.xutils.common.Callback;

public abstract class MyXutilCallBack implements Callback.CommonCallback<String> {

    @Override
    public void onError(Throwable throwable, boolean isOnCallback) {
        // The loading dialog closes before the toast and before the subclass sees the error.
        ShowLoadDia.dimiss();
        BaseApplication.showToast(ErrorUtils.getMess(throwable.toString()));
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
        // An exception while closing the dialog is printed and ignored, so the reply is still
        // parsed.
        try {
            ShowLoadDia.dimiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Gson gson = SimpleUtils.getgson();
        ApplicationMessage messageResult = null;
        // Malformed JSON is caught, and Gson returns null for empty input; both cases leave
        // messageResult null and lead to the fixed toast.
        try {
            messageResult = gson.fromJson(result, ApplicationMessage.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (messageResult != null) {
            if (messageResult.code == 1) {
                onGetResoulsts(messageResult);
            } else if (messageResult.code == 1000) {
                BaseApplication.showToast(messageResult.msg);
                // Activities are closed first and login is opened after.
                BaseActivity.killAllActivity();
                BaseActivity.startLoggin();
            } else {
                BaseApplication.showToast(messageResult.msg);
            }
        } else {
            BaseApplication.showToast("数据解析异常");
        }
    }

    public abstract void onGetResoulsts(ApplicationMessage result);

    public abstract void onNetError(String error, boolean isOnCallback);
}
