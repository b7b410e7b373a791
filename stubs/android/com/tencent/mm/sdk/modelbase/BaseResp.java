// Stand-in for the WeChat open SDK (old com.tencent.mm.sdk package): WeChat's answer to a request.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;
    public int type;
}
