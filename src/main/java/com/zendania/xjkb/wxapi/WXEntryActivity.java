/*
 * Receives WeChat SDK callbacks and reports share outcomes as toasts. onCreate builds and
 * registers the IWXAPI, then passes the launching intent to handleIntent with this activity as
 * handler. onNewIntent does the same for later intents. The SDK then calls onReq for incoming
 * requests and onResp for results.
 */
package com.zendania.xjkb.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API object must be created here before any intent is handled, since onNewIntent uses
        // it without a null check.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent() return this newer intent rather than the one that first
        // started the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.e("WXEntryActivity", resp.errCode + "");
        // errCode is logged and then mapped to a toast; user cancel and denied authorisation show
        // the same text, and any other code falls to default.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                Toast.makeText(WXEntryActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Toast.makeText(WXEntryActivity.this, "分享2", Toast.LENGTH_SHORT).show();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Toast.makeText(WXEntryActivity.this, "分享2", Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(WXEntryActivity.this, "分享3", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Only request type 2 shows a toast; every other type is ignored.
        switch (req.getType()) {
            case 2:
                Toast.makeText(WXEntryActivity.this, "分享开始", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
