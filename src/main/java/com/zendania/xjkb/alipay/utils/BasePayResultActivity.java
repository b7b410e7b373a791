/*
 * Launches ComPayActivity with an order's details and relays the returned payment outcome to a
 * registered PayResultCallBack. startPayIntent starts the payment screen for a result, and
 * onActivityResult unpacks type, result and order number from the returned intent. For type 1 it
 * also reads a serialized ResultBean.AliPayRespon before calling the callback. A callback must be
 * set through setPayResultCallBack before the result arrives, or the result is dropped.
 */
package com.zendania.xjkb.alipay.utils;

import android.content.Intent;
import android.os.Bundle;

import com.zendania.xjkb.BaseActivity;
import com.zendania.xjkb.ComPayActivity;

public class BasePayResultActivity extends BaseActivity {

    private PayResultCallBack payResultCallBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void startPayIntent(String ordernum, String posurl,String price, int type){
        Intent intent=new Intent(this, ComPayActivity.class);
        intent.putExtra("ordernum",ordernum);//订单号
        intent.putExtra("posurl" , posurl);//最后获取支付字段的请求地址
        intent.putExtra("price" , price);
        intent.putExtra("type" , type);//1，支付宝支付，2，微信支付
        // PAY_RESULT_CODE (78) is the request code here, and onActivityResult also checks for it
        // as the result code.
        startActivityForResult(intent, PayHelper.PAY_RESULT_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==PayHelper.PAY_RESULT_CODE){
            if (data==null||payResultCallBack==null)return;
            int type=data.getIntExtra("type" , -1);
            int result=data.getIntExtra("result" , -1);
            String ordernum=data.getStringExtra("ordernum");
            // -1 is the default for an absent extra, so a reply missing type or result is ignored.
            if (type==-1||result==-1)return;
            if (type==1){//支付宝
                ResultBean.AliPayRespon aliPayRespon= (ResultBean.AliPayRespon) data.getSerializableExtra("obj");
                payResultCallBack.resultcallback(type,result, aliPayRespon,ordernum);
            }else {
                payResultCallBack.resultcallback(type,result, null,ordernum);
            }
        }
    }

    public PayResultCallBack getPayResultCallBack() {
        return payResultCallBack;
    }

    public void setPayResultCallBack(PayResultCallBack payResultCallBack) {
        this.payResultCallBack = payResultCallBack;
    }

}
