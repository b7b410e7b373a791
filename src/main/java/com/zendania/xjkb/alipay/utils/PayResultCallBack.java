/*
 * Receives a payment outcome; BasePayResultActivity supplies obj only for type 1.
 */
package com.zendania.xjkb.alipay.utils;

public  interface PayResultCallBack{
    void resultcallback(int type, int condition, ResultBean.AliPayRespon obj,String ordernum);
}
