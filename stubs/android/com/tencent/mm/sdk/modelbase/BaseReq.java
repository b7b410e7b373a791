// Stand-in for the WeChat open SDK (old com.tencent.mm.sdk package): a request the app sends to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public abstract int getType();
}
