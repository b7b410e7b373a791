/*
 * Drives a payment for an order. showPayMethDia shows a bottom sheet of two methods, and the
 * chosen one calls postPay, which posts the order number and pay type to the given URL. For type 1
 * the reply's orderinfo string goes to apiPay, which runs the Alipay SDK on a new thread and posts
 * its result map to the caller's Handler. For type 2 the first orderinfo entry goes to wxPay,
 * which builds a WeChat PayReq and sends it. postInstall separately posts a device command,
 * prompting for a device id when none is given.
 */
package com.zendania.xjkb.alipay.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.ToastUtils;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zendania.xjkb.OrderQuerenActivity;
import com.zendania.xjkb.R;
import com.zendania.xjkb.SaoApplicationActivity;
import com.zendania.xjkb.bean.ApplicationMessage;
import com.zendania.xjkb.bean.WeixinInfoBean;
import com.zendania.xjkb.utils.MyToast;
import com.zendania.xjkb.utils.MyXutilCallBack;
import com.zendania.xjkb.utils.OtherXutilCallBack;
import com.zendania.xjkb.utils.QuerenDialog;
import com.zendania.xjkb.utils.ShowLoadDia;
import com.zendania.xjkb.utils.XhttpUtils;

import java.util.HashMap;
import java.util.Map;

public class CompayUtils {
    private Context context;
    private Activity activity;
    /**
     * Message.what value the caller's Handler matches to recognise the Alipay result map in
     * msg.obj.
     */
    public static final int SDK_PAY_FLAG = 1;
    /**
     * Receives the Alipay result from the worker thread started in apiPay, so the result is
     * handled on the Handler's own thread.
     */
    private Handler mHandler;

    /**
     * WeChat API client, created and registered once per instance; wxPay sends its requests
     * through it.
     */
    private final IWXAPI msgApi;

    public CompayUtils(Context context,Handler handler) {
        this.context = context;
        // The cast is unchecked, so a context that is not an Activity throws ClassCastException
        // here.
        this.activity = (Activity) context;
        this.mHandler = handler;
        msgApi = WXAPIFactory.createWXAPI(context,null);
        msgApi.registerApp("WX_APP_ID_PLACEHOLDER");
    }

    /**
     * Builds a full-width, bottom-aligned dialog with no title. Each method button dismisses it
     * and calls postPay with 1 for Alipay or 2 for WeChat, while the cancel button only dismisses
     * it.
     */
    public void showPayMethDia(final String ordernum,final String posUrl) {
        // 首先得到整个View
        final Dialog dialog = new Dialog(context, R.style.NobackDialog);
        View view = LayoutInflater.from(context)
                .inflate(R.layout.pay_methed_layout, null);
        dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);

        Activity hostActivity= (Activity) context;


        Window dialogWindow1 = dialog.getWindow();


        // 获得窗体对象
        dialogWindow1.setGravity(Gravity.BOTTOM);// 显示在底部
        // 获得窗口属性
        Window dialogWindow = dialog.getWindow();
        hostActivity.getWindowManager();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        // Touches outside the dialog do not cancel it.
        dialog.setCanceledOnTouchOutside(false);
        // 将窗口宽度设置为屏幕宽度
        DisplayMetrics dm = new DisplayMetrics();
        hostActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The width is set to the display's pixel width so the sheet spans the screen, then the
        // params are written back with setAttributes.
        p.width =dm.widthPixels;// 设置宽度
        dialogWindow.setAttributes(p);
        dialogWindow1.setWindowAnimations(R.style.take_address_anim); // 添加动画效果
        dialog.show(); // 显示
        TextView zhifubao = (TextView) view
                .findViewById(R.id.paymethed_alipay_tv);
        TextView weixin = (TextView) view
                .findViewById(R.id.paymethed_wxpay_tv);
        Button quxiaoBtn = view
                .findViewById(R.id.shengji_mai_quxiao_btn);



        zhifubao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                //支付宝支付
            postPay(1,ordernum,posUrl);
            }
        });

        quxiaoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            //微信支付
            postPay(2,ordernum,posUrl);

            }
        });

    }

    /**
     * 调用支付宝接口
     * @param payInfo1
     */
    public void apiPay(final String payInfo1) {
        // The SDK call runs on a new thread, and its result reaches the caller only through
        // mHandler.
        final Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                // The second argument true asks the SDK to show its own loading indicator.
                Map<String, String> result = alipay.payV2(payInfo1, true);

                Log.i("msp", result.toString());
                // The raw result map is sent as msg.obj; parsing it is left to the Handler's
                // owner.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        new Thread(payRunnable).start();
    }
    /**
     *
     * 微信支付的方法
     *
     */
    public void wxPay(WeixinInfoBean.WxPayinfoBean content) {
        // Each check below ends with the same failure toast and no request: null content, a null
        // or empty prepayid, or any null among appid, partnerid, noncestr, timestamp and sign.
        if (content == null) {
            Toast.makeText(context, "微信支付起调失败", Toast.LENGTH_SHORT).show();
            return;
        }
        if (content.prepayid == null || content.prepayid.equals("")) {
            Toast.makeText(context, "微信支付起调失败", Toast.LENGTH_SHORT).show();
            return;
        }
        PayReq mreq= new PayReq();
        if (content.appid == null
                || content.partnerid == null
                || content.noncestr == null
                || content.timestamp == null
                || content.sign == null
                ) {
            Toast.makeText(context, "微信支付起调失败", Toast.LENGTH_SHORT).show();
            return;
        }
        mreq.appId = content.appid;
        mreq.partnerId = content.partnerid;
        mreq.prepayId = content.prepayid;
        mreq.nonceStr = content.noncestr;
        mreq.timeStamp = content.timestamp;
        // packages is copied without a null check, unlike the fields checked above.
        mreq.packageValue = content.packages;
        Log.e("CompayUtils",content.timestamp+"");
        mreq.sign = content.sign;
        Toast.makeText(context, "正常调起支付中...", Toast.LENGTH_SHORT).show();
        // sendReq only hands the request to WeChat; the payment outcome does not come back through
        // this method.
        msgApi.sendReq(mreq);
    }


    /**
     * 提交支付的请求
     * @param payType   类型  1 支付宝支付  2 微信支付
     */
    private void postPay(final int payType, String ordernum, String posUrl) {
        // The request body is ordernum plus paytype as a decimal string, for example "1" for
        // Alipay.
        Map<String,String> map=new HashMap<>();
        map.put("ordernum",ordernum);
        map.put("paytype",payType+"");
        // The loading dialog shown here is dismissed at the start of onGetResoulst.
        ShowLoadDia.show(context,"支付请求中...");
        XhttpUtils.postHttp(posUrl, map, new OtherXutilCallBack() {
            @Override
            public void onGetResoulst(String json, Gson gson) {
                ShowLoadDia.dimiss();
                Log.e("CompayUtils",json);
                // The same reply is parsed into a different bean per pay type: ApplicationMessage
                // for 1, WeixinInfoBean for 2.
                if (payType==1){
                    ApplicationMessage messageResult = gson.fromJson(json,
                            ApplicationMessage.class);
                    // code 1 means the request was accepted. Then result "1" in the first data
                    // entry means the order was created, and orderinfo holds the Alipay order
                    // string. Otherwise the first entry's msg is shown.
                    if (messageResult.code == 1) {
                        ApplicationMessage.AppMessage appMessage=messageResult.data.get(0);
                        if (appMessage.result.equals("1")) {
                            apiPay(appMessage.orderinfo);
                        }else {
                            ToastUtils.show(context,"下单失败");
                        }
                    } else {
                        ToastUtils.show(context, messageResult.data.get(0).msg);
                    }
                }else if (payType==2){
                    WeixinInfoBean messageResult = gson.fromJson(json,
                            WeixinInfoBean.class);
                    if (messageResult.code == 1) {
                        WeixinInfoBean.WeixinOtherBean wxPayresult=messageResult.data.get(0);
                        if (wxPayresult.result.equals("1")) {
                            // For WeChat, orderinfo is a list and only its first entry is used.
                            wxPay(wxPayresult.orderinfo.get(0));
                        }else {
                            ToastUtils.show(context,"下单失败");
                        }
                    } else {
                        MyToast.toast(messageResult.data.get(0).msg);
                    }
                }
            }

            @Override
            public void onNetError(String exception, boolean isOnCallback) {

            }
        });
    }

    /**
     * 提交安装请求，设备号为空时弹框重新获取后再提交
     */
    public static void postInstall(final Context context, final String pushappid, final String deviveId, final String msgtype) {
        // A null or empty device id opens QuerenDialog instead of posting. The id it returns
        // re-enters postInstall, so an empty id prompts again.
        if (deviveId == null) {
            QuerenDialog querenDialog = new QuerenDialog(context, R.style.NobackDialog, new QuerenDialog.DialogLintener() {
                @Override
                public void operaType(String deviceId) {
                    postInstall(context, pushappid, deviceId, msgtype);
                }
            });
            querenDialog.show();
        } else if (deviveId.equals("")) {
            QuerenDialog querenDialog = new QuerenDialog(context, R.style.NobackDialog, new QuerenDialog.DialogLintener() {
                @Override
                public void operaType(String deviceId) {
                    postInstall(context, pushappid, deviceId, msgtype);
                }
            });
            querenDialog.show();
        } else {
            // Posts deviceid, msgtype and appid to the relative path api/parent_pushappmsg.do.
            Map<String, String> map = new HashMap<>();
            map.put("deviceid", deviveId);
            map.put("msgtype", msgtype);
            map.put("appid", pushappid);
            ShowLoadDia.show(context,"正在发送指令");
            XhttpUtils.postHttp("api/parent_pushappmsg.do", map, new MyXutilCallBack() {
                @Override
                public void onGetResoulsts(ApplicationMessage messageResult) {


                    // After success, an OrderQuerenActivity context also gets a "shuadel"
                    // broadcast, and a SaoApplicationActivity context is finished.
                    ToastUtils.show(context, "指令发送成功,请确保机器网络畅通");
                    if (context instanceof OrderQuerenActivity) {
                        context.sendBroadcast(new Intent("shuadel"));
                    }
                    if (context instanceof SaoApplicationActivity) {
                        ((Activity) context).finish();
                    }

                }

                @Override
                public void onNetError(String onEx, boolean isfault) {

                }
            });
        }
    }
}
