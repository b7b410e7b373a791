/*
 * Order payment screen. onCreate shows the order and opens the method picker straight away. Alipay
 * outcomes arrive through mHandler as SDK_PAY_FLAG messages, and WeChat outcomes arrive through
 * the "weixinpay" broadcast. Both end in payResult, which sets the screen's result and closes the
 * screen only when the order is paid.
 */
package com.zendania.xjkb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zendania.xjkb.alipay.utils.CompayUtils;
import com.zendania.xjkb.alipay.utils.PayHelper;
import com.zendania.xjkb.alipay.utils.ResultBean;
import com.zendania.xjkb.utils.MyToast;
import com.zendania.xjkb.utils.SimpleUtils;
import com.zendania.xjkb.view.MyRelativelayout;

import java.util.Map;

/**
 * 支付方式选择页：显示订单号和金额，弹出支付宝/微信选择（CompayUtils），
 * 以结果码 PayHelper.PAY_RESULT_CODE 把结果交回 BasePayResultActivity：
 * type 1 支付宝、2 微信；result 1 已支付、2 未支付；ordernum；支付宝已支付时 obj 为 AliPayRespon。
 */
public class ComPayActivity extends BaseActivity implements View.OnClickListener {

	private String ordernum;
	private String posurl;
	private TextView tv_compay_state;
	private CompayUtils payUtils;

	/**
	 * Gets the raw Alipay result map that CompayUtils posts under SDK_PAY_FLAG; other message
	 * codes are ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == CompayUtils.SDK_PAY_FLAG) {
				@SuppressWarnings("unchecked")
				Map<String, String> map = (Map<String, String>) msg.obj;
				String resultStatus = map.get("resultStatus");
				// "9000" is treated as paid. The "result" JSON is parsed with Gson, and its
				// alipay_trade_app_pay_response travels back as "obj". "6001" counts as cancelled,
				// and every other status as failed.
				if ("9000".equals(resultStatus)) {
					ResultBean resultBean = SimpleUtils.getgson().fromJson(map.get("result"), ResultBean.class);
					payResult(1, 1, resultBean.alipay_trade_app_pay_response);
				} else if ("6001".equals(resultStatus)) {
					showUnpaid(1, "支付已取消，订单未支付");
				} else {
					showUnpaid(1, "支付失败，订单未支付");
				}
			}
		}
	};

	/**
	 * 微信支付结果：WXPayEntryActivity 发出的 "weixinpay" 广播，result 为微信的 errCode
	 */
	private BroadcastReceiver wxPayReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String result = intent.getStringExtra("result");
			// errCode "0" is treated as paid and "-2" as cancelled; any other value, including a
			// missing extra, counts as failed.
			if ("0".equals(result)) {
				payResult(2, 1, null);
			} else if ("-2".equals(result)) {
				showUnpaid(2, "支付已取消，订单未支付");
			} else {
				showUnpaid(2, "支付失败，订单未支付");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_compay_layout);
		MyRelativelayout mrl = (MyRelativelayout) findViewById(R.id.compay_title);
		mrl.finish(this);
		mrl.setText("支付订单");
		ordernum = getIntent().getStringExtra("ordernum");
		posurl = getIntent().getStringExtra("posurl");
		((TextView) findViewById(R.id.tv_compay_ordernum)).setText("订单号: " + ordernum);
		((TextView) findViewById(R.id.tv_compay_price)).setText("￥" + getIntent().getStringExtra("price"));
		tv_compay_state = (TextView) findViewById(R.id.tv_compay_state);
		Button bt_compay = (Button) findViewById(R.id.bt_compay);
		bt_compay.setOnClickListener(this);
		// Registered in onCreate and unregistered in onDestroy, so the pairing holds for the
		// screen's whole life.
		registerReceiver(wxPayReceiver, new IntentFilter("weixinpay"));
		payUtils = new CompayUtils(this, mHandler);
		// The picker opens as soon as the screen does. The button only reopens it after an unpaid
		// attempt.
		payUtils.showPayMethDia(ordernum, posurl);
	}

	@Override
	public void onClick(View v) {
		payUtils.showPayMethDia(ordernum, posurl);
	}

	/**
	 * 未支付：页面和提示都说明，结果先交回，用户可以重新选择支付方式或返回
	 */
	private void showUnpaid(int type, String msg) {
		tv_compay_state.setText(msg);
		MyToast.toast(msg);
		// The unpaid result is set while the screen stays open, so Back delivers it unless a later
		// payment replaces it.
		payResult(type, 2, null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wxPayReceiver);
	}

	private void payResult(int type, int result, ResultBean.AliPayRespon obj) {
		Intent data = new Intent();
		data.putExtra("type", type);
		data.putExtra("result", result);
		data.putExtra("ordernum", ordernum);
		if (obj != null) {
			data.putExtra("obj", obj);
		}
		// Each call replaces the earlier result. For example, a failed Alipay attempt followed by
		// a paid WeChat one returns type 2, result 1.
		setResult(PayHelper.PAY_RESULT_CODE, data);
		// Only a paid result closes the screen.
		if (result == 1) {
			finish();
		}
	}
}
