package com.zendania.xjkb.wxapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * WeChat's pay result screen: registers and reads the answer as WXEntryActivity does, then hands the
 * payment's errCode on as the "weixinpay" broadcast ("0" paid, "-1" error, "-2" cancelled) and closes.
 */
public class WXPayEntryActivity extends WXEntryActivity {

    @Override
    public void onResp(BaseResp resp) {
        Intent intent = new Intent("weixinpay");
        intent.putExtra("result", resp.errCode + "");
        sendBroadcast(intent);
        finish();
    }
}
