/*
 * Shows a library deposit amount and runs its payment (type 0), or opens straight on the success
 * panel (type 1). The pay button has postPay create a server order and pass its number to
 * startPayIntent; the outcome comes back through resultcallback, registered in onCreate. For
 * callback type 1, a successful result is also verified with the server by postongCheck. Both
 * success paths swap to the success panel, whose button reloads parent info, stores it and closes.
 */
package com.zendania.xjkb;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.google.gson.Gson;
import com.zendania.xjkb.alipay.utils.BasePayResultActivity;
import com.zendania.xjkb.alipay.utils.CompayUtils;
import com.zendania.xjkb.alipay.utils.PayResultCallBack;
import com.zendania.xjkb.alipay.utils.ResultBean;
import com.zendania.xjkb.bean.ApplicationMessage;
import com.zendania.xjkb.bean.ParentMessage;
import com.zendania.xjkb.utils.MyToast;
import com.zendania.xjkb.utils.MyXutilCallBack;
import com.zendania.xjkb.utils.ShowLoadDia;
import com.zendania.xjkb.utils.UIUtils;
import com.zendania.xjkb.utils.XhttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LibraryVipPayActivity extends BasePayResultActivity implements View.OnClickListener, PayResultCallBack {

	private TextView tv_monery;
	private RelativeLayout rl_paysuccess,rl_pay;
	private Button bt_pay,bt_paysuccess;
	private String borrowdeposit;
	private String comOrderNum;
	private Dialog dialog;
	private CompayUtils payUtils;
	private String schoolid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.librarypay_activity_layout);
		// Registration must precede any payment so outcomes reach resultcallback.
		setPayResultCallBack(this);
		initUI();
		initData();
		initListener();
	}

	private void initUI() {
		tv_monery = (TextView) findViewById(R.id.tv_monery);
		rl_paysuccess = (RelativeLayout) findViewById(R.id.rl_paysuccess);
		rl_pay = (RelativeLayout) findViewById(R.id.rl_pay);

		bt_pay = (Button) findViewById(R.id.bt_pay);
		bt_paysuccess = (Button) findViewById(R.id.bt_paysuccess);
		bt_pay.setOnClickListener(this);
		bt_paysuccess.setOnClickListener(this);
	}

	private void initData() {
		int type = (Integer) getIntent().getExtras().get("type");
		if (type==0) {
			rl_paysuccess.setVisibility(View.GONE);
			rl_pay.setVisibility(View.VISIBLE);
			// schoolid and borrowdeposit are read only for type 0; postPay and the amount label
			// depend on them.
			schoolid = (String) getIntent().getExtras().get("schoolid");
			borrowdeposit = (String) getIntent().getExtras().get("borrowdeposit");
		}else if (type==1) {
			rl_paysuccess.setVisibility(View.VISIBLE);
			rl_pay.setVisibility(View.GONE);
		}
		tv_monery.setText("￥ "+borrowdeposit);
	}

	private void initListener() {
	}

	/**
	 * Order creation sends an empty remark and order_comefrom "1"; only the first returned entry
	 * is read, and a null or empty order number starts no payment.
	 */
	private void postPay() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("schoolid", schoolid);
		map.put("userid", userid);
		map.put("remark","");
		map.put("order_comefrom", "1");
		ShowLoadDia.show(context, "正在下单...");
		XhttpUtils.postHttp("api/library_deposit_makeorder.do", map, new MyXutilCallBack() {

			@Override
			public void onNetError(String err, boolean isOnCallback) {

			}

			@Override
			public void onGetResoulsts(ApplicationMessage allmsg) {
				ApplicationMessage.AppMessage message = allmsg.data.get(0);
				String ordernum = message.ordernum;
				if (ordernum != null && !ordernum.equals("")) {
					comOrderNum = ordernum;
					// Passes the order number, the verification endpoint path, the deposit amount
					// and 0 to the base payment flow.
					startPayIntent(ordernum, "api/library_deposit_payverify.do", borrowdeposit, 0);
				}
			}
		});
	}

	@Override
	public void resultcallback(int type, int result, ResultBean.AliPayRespon aliPayRespon, String order) {
		Log.e("payfor", type + "..." + result);
		if (type == 1) {
			if (result == 1) {// 支付结果验证
				postongCheck(1, order, aliPayRespon.trade_no, aliPayRespon.msg, aliPayRespon.timestamp, aliPayRespon.total_amount);
				rl_paysuccess.setVisibility(View.VISIBLE);
				rl_pay.setVisibility(View.GONE);
			} else if (result == 2) {
				MyToast.toast("支付失败");
			}

		} else if (type == 2) {
			if (result == 1) {
				rl_paysuccess.setVisibility(View.VISIBLE);
				rl_pay.setVisibility(View.GONE);
			} else if (result == 2) {
				MyToast.toast("支付失败");
			}
		}

	}

	private void postongCheck(int paytype, String ordernumber, String transactionid, String paysatus, String paytime, String amount) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("ordernum", ordernumber);
		map.put("trade_no", transactionid);
		map.put("receipt_amount", amount);
		map.put("trade_status", paysatus);
		map.put("gmt_payment", paytime);
		// paytype is sent as text, e.g. 1 becomes "1".
		map.put("paytype", "" + paytype);
		ShowLoadDia.show(context, "订单同步验证...");
		XhttpUtils.postHttp("api/library_deposit_synchron_callback.do", map, new MyXutilCallBack() {

			@Override
			public void onNetError(String err, boolean isOnCallback) {

			}

			@Override
			public void onGetResoulsts(ApplicationMessage allmsg) {
				ApplicationMessage.AppMessage message = allmsg.data.get(0);
				String paysuccess = message.result;
				Log.e("=--->", "=--->" + paysuccess);
				// The server result must be "1" or "2"; anything else only shows a failure toast,
				// since the panels were already swapped in resultcallback.
				if (!paysuccess.equals("1") && !paysuccess.equals("2")) {
					ToastUtils.show(BaseActivity.context, "订单验证失败");
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_paysuccess:
				getdataforvipsuccess();
				break;
			case R.id.bt_pay:
				postPay();
				break;
			default:
				break;
		}
	}

	/**
	 * Refreshes the parent record, saves schoolid, isopen and borrowbooknum with one commit each,
	 * and pushes them to the home screen through the static HomeActivity.mContext.
	 */
	public void getdataforvipsuccess() {
		dialog = showDialog(this, "验证中");

		RequestParams params = new RequestParams("http://api.school-library.example:8090/api/parent_info.do?systemtype=1");
		params.addBodyParameter("userid", userid);
		params.addBodyParameter("sessionid", sessionid);
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				Gson gson = new Gson();
				ParentMessage messagecode = gson.fromJson(result, ParentMessage.class);
				if (messagecode.code == 1) {
					ParentMessage.Message message = messagecode.data.get(0);
					sp.edit().putString("schoolid", message.schoolid).commit();
					sp.edit().putString("isopen", message.isopen).commit();
					sp.edit().putString("borrowbooknum", message.borrowbooknum).commit();

					HomeActivity.mContext.setvisiable(message.schoolid,message.isopen,message.borrowbooknum);
				}
				// The dialog closes and the screen finishes after any reply, whether or not code
				// is 1.
				dialog.dismiss();
				finish();
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				UIUtils.loadonFailure(ex.toString(), dialog);
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}
		});
	}
}
