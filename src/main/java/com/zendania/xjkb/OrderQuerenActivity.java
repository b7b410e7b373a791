/*
 * Shows an order confirmation screen for the item passed in the intent extra "appdeal", places the
 * order, and then drives payment verification step by step. When the item's part is "2", postData
 * loads the user's addresses and preselects one; a pick from the address manager in
 * onActivityResult can replace it. The buy button calls postPay, which creates the order, decrypts
 * the returned amount with RSAUtil and passes it to the inherited startPayIntent. The payment
 * outcome arrives in resultcallback, which chains postongCheck into posCheck. The fields isadd,
 * addressId and comOrderNum carry state between these asynchronous callbacks.
 */
package com.zendania.xjkb;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.google.gson.Gson;
import com.zendania.xjkb.alipay.utils.BasePayResultActivity;
import com.zendania.xjkb.alipay.utils.CompayUtils;
import com.zendania.xjkb.alipay.utils.PayResultCallBack;
import com.zendania.xjkb.alipay.utils.RSAUtil;
import com.zendania.xjkb.alipay.utils.ResultBean;
import com.zendania.xjkb.bean.ApplicationMessage;
import com.zendania.xjkb.utils.ImageLoadUtils;
import com.zendania.xjkb.utils.MyXutilCallBack;
import com.zendania.xjkb.utils.OtherXutilCallBack;
import com.zendania.xjkb.utils.ShowLoadDia;
import com.zendania.xjkb.utils.XhttpUtils;
import com.zendania.xjkb.view.MyRelativelayout;

import java.util.HashMap;
import java.util.Map;

public class OrderQuerenActivity extends BasePayResultActivity implements
		View.OnClickListener, PayResultCallBack {
	/**
	 * Request code for the address manager; onActivityResult only reads results that carry this
	 * code.
	 */
	public static int GET_ADDRESS_CODE = 63;
	private TextView addressnameTv, addressPhoneTv, addressTv,
			appnameTv, priceTv, desTv, allpriceTv;
	private ImageView icomIv;
	private EditText beizhuEd;
	private RelativeLayout addaddressLayout, addressLayout;
	/**
	 * An empty string means no address is selected. The buy button checks this only for items
	 * whose part is "2".
	 */
	private String addressId = "";
	private String appid,comOrderNum;
	/**
	 * Address load state: 0 before any load, 1 when the server returned no addresses, 2 when it
	 * returned at least one. onResume reloads only in state 1, so an address just added in
	 * AddAdressActivity is picked up.
	 */
	private int isadd = 0;
	private ApplicationMessage.AppMessage appMessage = null;
	/**
	 * Stays empty unless the item has a goodstype. The value "1" makes posCheck send an install
	 * command after the order is confirmed.
	 */
	private String appType = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderqueren_layout);
		init();
	}

	private void init() {
		// Registers this activity to receive payment outcomes through resultcallback.
		setPayResultCallBack(this);
		MyRelativelayout mrl_layout = (MyRelativelayout) findViewById(R.id.orderqeurenr_top_layout);
		mrl_layout.finish(this);
		mrl_layout.setText("订单确认");
		addressnameTv = (TextView) findViewById(R.id.address_item_name_tv1);
		addressPhoneTv = (TextView) findViewById(R.id.address_item_phone_tv1);
		addressTv = (TextView) findViewById(R.id.address_item_content_tv1);
		appnameTv = (TextView) findViewById(R.id.appdeatial_name_tv1);
		priceTv = (TextView) findViewById(R.id.appdeatial_pricr_tv1);
		desTv = (TextView) findViewById(R.id.appdeatial_nex_tv1);
		icomIv = (ImageView) findViewById(R.id.appdeatial_icom_iv1);
		addressLayout = (RelativeLayout) findViewById(R.id.order_queren_arrdess_layout);
		addressLayout.setOnClickListener(this);
		beizhuEd = (EditText) findViewById(R.id.order_queren_beizhu_tv);
		allpriceTv = (TextView) findViewById(R.id.order_queren_allprice_tv);
		Button buyBtn = (Button) findViewById(R.id.buy_buttom_btn);
		buyBtn.setOnClickListener(this);
		addaddressLayout = (RelativeLayout) findViewById(R.id.order_add_arrdess_layout);
		addaddressLayout.setOnClickListener(this);
		// A failed cast is swallowed and leaves appMessage null. The item fields then stay blank,
		// and a later postPay sends a null appid.
		try {
			appMessage = (ApplicationMessage.AppMessage) getIntent().getSerializableExtra("appdeal");
		} catch (Exception e) {
		}
		TextView textView = (TextView) findViewById(R.id.queren_bangding_tv);
		if (appMessage != null) {
			appnameTv.setText(appMessage.appname);
			priceTv.setText("￥"+appMessage.app_price);
			allpriceTv.setText("￥" + appMessage.app_price);
			appid = appMessage.appid;
			if(appMessage.goodstype!=null){
				appType = appMessage.goodstype;
			}
			ImageLoadUtils.loadImage(1, OrderQuerenActivity.this,
					appMessage.app_icon_thumb, icomIv);
			// The bound-device line is hidden for appid "9".
			if(appMessage.appid.equals("9")){
				textView.setVisibility(View.GONE);
 			}
			// Part "2" marks an item that needs a shipping address, so the address list is fetched
			// now and the address block is shown.
			if(appMessage.part!=null){
				if(appMessage.part.equals("2")){
					postData();
					addressLayout.setVisibility(View.VISIBLE);
				}else{
					addressLayout.setVisibility(View.GONE);
				}
			}else{
				addressLayout.setVisibility(View.GONE);
			}
		}
		// This line runs even when appMessage is null. deviveId is inherited from the base class.
		textView.setText("当前绑定设备："+deviveId);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_queren_arrdess_layout:
			Intent intent = new Intent(this, AddressManegeActivity.class);
			intent.putExtra("type", 2);
			// The chosen address comes back in onActivityResult under the "address" extra.
			startActivityForResult(intent, GET_ADDRESS_CODE);
			overridePendingTransition(R.anim.animation_into,
					R.anim.animation_budong);
			break;
		case R.id.order_add_arrdess_layout:
			Intent intent3 = new Intent(this, AddAdressActivity.class);
			intent3.putExtra("type", 3);
			// This is started without a result. A newly added address is loaded by onResume,
			// because isadd is 1 in that case.
			startActivity(intent3);
			overridePendingTransition(R.anim.animation_into,
					R.anim.animation_budong);
			break;
		case R.id.buy_buttom_btn:
			// Only part "2" orders require an address. Every other case posts with addressId as it
			// stands, which may be empty.
			if(appMessage!=null && appMessage.part!=null){
				if(appMessage.part.equals("2")){
					if(addressId.equals("")){
						ToastUtils.show(OrderQuerenActivity.this, "请添加地址");
					}else{
						postPay(addressId,beizhuEd.getText().toString());
					}
				}else{
					postPay(addressId,beizhuEd.getText().toString());
				}
			}else{
				postPay(addressId,beizhuEd.getText().toString());
			}
			
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == GET_ADDRESS_CODE) {
			// data is null when the picker closes without a choice. resultCode itself is not
			// checked.
			if (data == null)
				return;
			ApplicationMessage.AppMessage ad = null;
			try {
				ad = (ApplicationMessage.AppMessage) data.getSerializableExtra("address");
			} catch (Exception e) {
			}
			if (ad != null) {
				addressnameTv.setText(ad.contact_name);
				addressPhoneTv.setText(ad.contact_phone);
				addressTv.setText(ad.provincename + ad.cityname + ad.areaname
						+ " " + ad.address);
				addressId = ad.addressid;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(appMessage!=null && appMessage.part!=null){
			if(appMessage.part.equals("2")){
				if(isadd == 1){
					postData();
				}
			}
		}
		
	}
	/**
	 * Posts with no parameters. On code 1 the response list decides which of the two address
	 * layouts is visible and which address is preselected.
	 */
	private void postData() {
		ShowLoadDia.show(this);
		Map<String, String> postPrams = new HashMap<String, String>();
		XhttpUtils.postHttp("api/parent_addressmanage.do", postPrams,
				new OtherXutilCallBack() {

					@Override
					public void onNetError(String msg, boolean isNetError) {
					}

					@Override
					public void onGetResoulst(String jsonStr, Gson gson) {
						ShowLoadDia.dimiss();
						ApplicationMessage messageResult = gson.fromJson(jsonStr,
								ApplicationMessage.class);
						if (messageResult.code == 1) {
							// An empty list switches to the "add address" prompt and sets isadd to
							// 1, so the next onResume reloads.
							if (messageResult.data.size() == 0) {
								isadd = 1;
								addaddressLayout.setVisibility(View.VISIBLE);
								addressLayout.setVisibility(View.GONE);
							} else {
								addaddressLayout.setVisibility(View.GONE);
								addressLayout.setVisibility(View.VISIBLE);
								isadd = 2;
								boolean ishanv = false;
								for (int i = 0; i < messageResult.data.size(); i++) {
									// Only the first entry whose ismain is "2" is taken. For
									// example, ismain values ["1","2","2"] select index 1.
									if(!messageResult.data.get(i).ismain.equals("2")) continue;
									ishanv = true;
									addressnameTv.setText(messageResult.data
											.get(i).contact_name);
									addressPhoneTv.setText(messageResult.data
											.get(i).contact_phone);
									addressTv.setText(messageResult.data.get(i).provincename
											+ messageResult.data.get(i).cityname
											+ messageResult.data.get(i).areaname
											+ " "
											+ messageResult.data.get(i).address);
									addressId = messageResult.data.get(i).addressid;
									break;
								}
								// When no entry has ismain "2", the first address in the list is
								// used.
								if(!ishanv){
									addressnameTv.setText(messageResult.data
											.get(0).contact_name);
									addressPhoneTv.setText(messageResult.data
											.get(0).contact_phone);
									addressTv.setText(messageResult.data.get(0).provincename
											+ messageResult.data.get(0).cityname
											+ messageResult.data.get(0).areaname
											+ " "
											+ messageResult.data.get(0).address);
									addressId = messageResult.data.get(0).addressid;
								}
							}

						} else {
							ToastUtils.show(OrderQuerenActivity.this, messageResult.msg);
						}

					}

				});
	}

	/**
	 * Creates the order on the server. On success the server returns an order number and an
	 * RSA-encrypted total, which are needed to start payment.
	 */
	private void postPay(String addressid, String remark) {
		Map<String, String> postPrams = new HashMap<String, String>();
		postPrams.put("appid", appid);
		postPrams.put("addressid", addressid);
		postPrams.put("remark", remark);
		postPrams.put("order_comefrom", "1");
		ShowLoadDia.show(OrderQuerenActivity.this, "正在下单...");
		XhttpUtils.postHttp("api/shop_app_makeorder.do", postPrams,
				new MyXutilCallBack() {

					@Override
					public void onNetError(String msg, boolean isNetError) {
					}

					@Override
					public void onGetResoulsts(ApplicationMessage messageResult) {
						// Only the first data element is read. An empty or null ordernum ends the
						// flow without any message.
						ApplicationMessage.AppMessage am = messageResult.data.get(0);
						String ordernum = am.ordernum;
						if (ordernum == null || ordernum.equals("")) {
						} else {
							// Kept for payType 2, whose callback goes straight to posCheck with
							// this number.
							comOrderNum = ordernum;
							if (am.order_allmoney == null) {
								BaseApplication.showToast("获取订单金额失败");
							} else {
								String desPrice = "";
								try {
									// the order amount arrives RSA-encrypted
									desPrice = RSAUtil
											.getInstance()
											.decrypt(
													am.order_allmoney,
													"YOUR_RSA_PRIVATE_KEY");
								} catch (Exception e) {
									e.printStackTrace();
								}
								// A decryption failure also leaves desPrice empty, so it shows the
								// same toast as a missing amount.
								if (desPrice.equals("")) {
									BaseApplication.showToast("获取订单金额失败");
								} else {
									// The trailing 1 is passed to the base class's startPayIntent
									// together with the verify endpoint and the decrypted amount.
									startPayIntent(ordernum,
											"api/shop_app_payverify2.do",
											desPrice, 1);
								}
							}
						}

					}

				});
	}

	/**
	 * Handles the outcome of a payment. Type 1 forwards the Alipay response fields to server sync.
	 * Type 2 skips sync and confirms comOrderNum directly. Type 4 syncs with only the order
	 * number. Any result other than 1, and any other type, is only logged.
	 */
	@Override
	public void resultcallback(int payType, int result,
			ResultBean.AliPayRespon aliPayRespon,String ordernum) {
		switch (payType) {
		case 1:
			if (result == 1) {
				postongCheck("api/shop_pay_synchron_callback.do", payType,
						aliPayRespon.out_trade_no, aliPayRespon.trade_no,
						aliPayRespon.msg, aliPayRespon.timestamp,
						aliPayRespon.total_amount);
			}
			break;
		case 2:
			if (result == 1) {
				posCheck(comOrderNum);
			}
			break;
		case 4:
			if (result == 1) {
				postongCheck("api/shop_pay_synchron_callback.do", payType,
						ordernum, "", "", "", "");
			}
			break;
		default:
			break;
		}
		Log.e("OrderQuerenActivity", payType + "--" + result);
	}

	/**
	 * Reports the client-side payment result to the server. The trade_no, receipt_amount,
	 * trade_status and gmt_payment fields are sent only for payType 1; every type sends ordernum
	 * and paytype.
	 */
	private void postongCheck(String huidiaoUrl, final int payType,
			final String orderNum, String trade_no, String trade_status,
			String gmt_payment, String price) {
		Map<String, String> postPrams = new HashMap<String, String>();
		postPrams.put("ordernum", orderNum);
		if (payType == 1) {
			postPrams.put("trade_no", trade_no);
			postPrams.put("receipt_amount", price);
			postPrams.put("trade_status", trade_status);
			postPrams.put("gmt_payment", gmt_payment);
		}
		postPrams.put("paytype", "" + payType);
		ShowLoadDia.show(OrderQuerenActivity.this, "订单同步验证...");
		XhttpUtils.postHttp(huidiaoUrl, postPrams, new MyXutilCallBack() {

			@Override
			public void onNetError(String msg, boolean isNetError) {
			}

			@Override
			public void onGetResoulsts(ApplicationMessage messageResult) {
				ApplicationMessage.AppMessage am = messageResult.data.get(0);
				String result = am.result;
				// Results "1" and "2" both continue to order confirmation. Any other value stops
				// with a toast.
				if (result.equals("1")) {
					posCheck(orderNum);
 				} else if(result.equals("2")){
					posCheck(orderNum);
 				}else{
					ToastUtils.show(OrderQuerenActivity.this, "订单验证失败");
				}
			}

		});
	}

	/**
	 * Asks the server to confirm the order. Any response closes the screen; the response content
	 * is not inspected.
	 */
	private void posCheck(final String orderNum) {
		Map<String, String> postPrams = new HashMap<String, String>();
		postPrams.put("ordernum", orderNum);
		ShowLoadDia.show(OrderQuerenActivity.this, "正在确认订单...");
		XhttpUtils.postHttp("api/shop_app_orderverify.do", postPrams,
				new MyXutilCallBack() {

					@Override
					public void onNetError(String msg, boolean isNetError) {
					}

					@Override
					public void onGetResoulsts(ApplicationMessage messageResult) {
						finish();
						// For goodstype "1", an install command is sent for the bound device and
						// the "shuadel" broadcast is fired. Both run after finish(), using this
						// activity as the context.
						if(appType.equals("1")){
							if (deviveId != null && appid!=null) {
								CompayUtils.postInstall(OrderQuerenActivity.this, appid, deviveId, "1");
								sendBroadcast(new Intent("shuadel"));
							} else {
								ToastUtils.show(OrderQuerenActivity.this, "发送失败，指令参数为空");
							}
						}
					}

				});
	}
}
