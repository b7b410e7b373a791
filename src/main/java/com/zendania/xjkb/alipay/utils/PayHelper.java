/*
 * Lazily created shared holder for a PayResultCallBack. getInstance builds it on the first call
 * with that call's context and returns the same object on later calls, keeping the first context.
 */
package com.zendania.xjkb.alipay.utils;

import android.content.Context;

public class PayHelper {

    private static PayHelper payHelper;
    private PayResultCallBack payResultCallBack;

    /**
     * BasePayResultActivity uses this as its request code and checks it as the result code.
     */
    public static int PAY_RESULT_CODE=78;

    private Context context;

    public PayHelper(Context context) {
        this.context = context;
    }

    public static PayHelper getInstance(Context context){
       if (payHelper==null){
           payHelper=new PayHelper(context);
       }
       return payHelper;
    }

    public PayResultCallBack getPayResultCallBack() {
        return payResultCallBack;
    }

    public void setPayResultCallBack(PayResultCallBack payResultCallBack) {
        this.payResultCallBack = payResultCallBack;
    }

}
