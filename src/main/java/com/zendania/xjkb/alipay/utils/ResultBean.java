/*
 * Serializable holder for the Alipay pay reply: sign, sign_type and the
 * alipay_trade_app_pay_response fields.
 */
package com.zendania.xjkb.alipay.utils;

import java.io.Serializable;

/**
 * ResultBean.java
 *  支付宝支付的时候，接口返回的数据
 */
public class ResultBean implements Serializable{
    public String sign;

    public String sign_type;
    public AliPayRespon alipay_trade_app_pay_response;
    /**
     * Inner, non-static class, so serializing it also serializes its enclosing ResultBean.
     */
    public class AliPayRespon implements Serializable{
        public String code;
        public String msg;

        public String charset;
        public String timestamp;

        public String out_trade_no;
        public String trade_no;
        public String app_id;
        public String seller_id;
        public String total_amount;
    }
}
