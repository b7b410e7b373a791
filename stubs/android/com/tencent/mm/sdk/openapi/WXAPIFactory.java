// Stand-in for the WeChat open SDK (old com.tencent.mm.sdk package) and for WeChat itself, a
// billing service: nothing is ever paid. A request sent opens WeChat, which first broadcasts its
// ACTION_REFRESH_WXAPP to the app (as WeChat does when it starts); the user leaves it, so WeChat answers
// ERR_USER_CANCEL to the app's result screen: <package>.wxapi.WXPayEntryActivity for a payment (PayReq),
// <package>.wxapi.WXEntryActivity for any other request; handleIntent there reads it.
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String EXTRA_TYPE = "_wxapi_command_type";
    private static final String ACTION_REFRESH = "com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return id != null;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                String pkg = context.getPackageName();
                String entry = pkg + (req instanceof PayReq ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity");
                Intent answer = new Intent().setComponent(new ComponentName(pkg, entry))
                        .putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL)
                        .putExtra(EXTRA_TYPE, req.getType())
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (context.getPackageManager().resolveActivity(answer, 0) == null) {
                    return false;
                }
                context.sendBroadcast(new Intent(ACTION_REFRESH).setPackage(pkg));
                context.startActivity(answer);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                BaseResp resp = new BaseResp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
                resp.type = intent.getIntExtra(EXTRA_TYPE, 0);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
