package com.zendania.xjkb.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zendania.xjkb.ComPayActivity;

/**
 * 微信把支付结果交给这个页面；把 errCode 转给 ComPayActivity 后关闭。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, null);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onResp(BaseResp resp) {
        Intent intent = new Intent(ComPayActivity.WXPAY_RESULT_ACTION);
        intent.setPackage(getPackageName());
        intent.putExtra("errCode", resp.errCode);
        sendBroadcast(intent);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }
}
