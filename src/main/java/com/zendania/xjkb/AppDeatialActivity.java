/*
 * Shows the details of one app, whose id comes from the "id" intent extra, by posting it as appid
 * with systemtype "1" to api/shop_app_info.do and filling views from the first entry of the reply.
 * postData(1) runs on first load: it shows the loading dialog and also builds the icon, the
 * screenshot/video strip and the info list. A "shuadel" broadcast calls postData(2), which
 * refreshes only the text fields and the action button label. That label, chosen from isfree, then
 * decides what onClick does: it either opens the order screen for a result or sends an install
 * command.
 */
package com.zendania.xjkb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.google.gson.Gson;
import com.zendania.xjkb.alipay.utils.CompayUtils;
import com.zendania.xjkb.bean.ApplicationMessage;
import com.zendania.xjkb.lv.utils.ErrorUtils;
import com.zendania.xjkb.utils.ImageLoadUtils;
import com.zendania.xjkb.utils.LogV;
import com.zendania.xjkb.utils.MyAsyTaskImage;
import com.zendania.xjkb.utils.OtherXutilCallBack;
import com.zendania.xjkb.utils.SaveUtils;
import com.zendania.xjkb.utils.ShowLoadDia;
import com.zendania.xjkb.utils.XhttpUtils;
import com.zendania.xjkb.view.ListTxtView;
import com.zendania.xjkb.view.MyRelativelayout;
import com.zendania.xjkb.view.iv.PhotoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 应用详情
 */

public class AppDeatialActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Sent to the server as appid; the value "9" also retitles the screen to machine info and
	 * hides the text list.
	 */
	private String id;
	private ApplicationMessage.AppMessage appMessage;
	private TextView nameTv, nexTv, desTv;
	private ImageView icom;
	private TextView priceTv;
	private MyRelativelayout mrl_layout;
	private TextView tv_dialoginfo;
	private LinearLayout holLayout, jiaLay, txtLayout;
	private TextView jiaTv;
	private TextView downTv;
	/**
	 * Registered in onCreate before the id check, so the unconditional unregister in onDestroy
	 * always has a matching registration.
	 */
	private MyARecervice myARecervice;
	private String pushappid;
	/**
	 * Passed to startActivityForResult for the order screen and matched again in onActivityResult.
	 */
	public static int ORDER_REQUEST_CODE = 66;
	boolean isFullscreen1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_deatial);
		id = getIntent().getStringExtra("id");
		myARecervice = new MyARecervice();
		registerReceiver(myARecervice, new IntentFilter("shuadel"));
		if (id == null) {
			BaseApplication.showToast("获取id失败");
		} else {
			initView();
			// 1 marks the first load: it shows the dialog and builds the gallery and info views
			// once.
			postData(1);
			LogV.AppLog("AppDeatialActivity", deviveId);
		}

	}

	private void initView() {
		mrl_layout = (MyRelativelayout) findViewById(R.id.appdeatial_layout);
		mrl_layout.finish(this);
		txtLayout = (LinearLayout) findViewById(R.id.appdeatial_txtlist_layout);
		if (id.equals("9")) {
			mrl_layout.setText("机器信息");
			txtLayout.setVisibility(View.GONE);
		} else {
			mrl_layout.setText("应用详情");
		}
		nameTv = (TextView) findViewById(R.id.appdeatial_name_tv);
		nexTv = (TextView) findViewById(R.id.appdeatial_nex_tv);
		desTv = (TextView) findViewById(R.id.appdeatial_des_tv);
		downTv = (TextView) findViewById(R.id.download_pb_tv);
		priceTv = (TextView) findViewById(R.id.appdeatial_pricr_tv);
		icom = (ImageView) findViewById(R.id.appdeatial_icom_iv);
		jiaLay = (LinearLayout) findViewById(R.id.deal_jia_lay);
		jiaTv = (TextView) findViewById(R.id.appdea_jia_tv);
		downTv.setOnClickListener(this);
		holLayout = (LinearLayout) findViewById(R.id.appdeatial_hol_linlay);

	}

	/**
	 * ishua is 1 on first load and 2 on a broadcast refresh; only 1 adds child views, so refreshes
	 * never duplicate them.
	 */
	private void postData(final int ishua) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("appid", id);
		if (ishua == 1) {
			ShowLoadDia.show(this);
		}
		map.put("systemtype", "1");
		XhttpUtils.postHttp("api/shop_app_info.do", map, new OtherXutilCallBack() {
			@Override
			public void onGetResoulst(String result, Gson gson) {
				ApplicationMessage messageResult = gson.fromJson(result, ApplicationMessage.class);
				LogV.AppLog("AppDeatialActivity", result);
				if (messageResult != null) {
					if (messageResult.code == 1) {


						// Only the first entry of data is shown.
						appMessage = messageResult.data.get(0);
						nameTv.setText(appMessage.appname);
						nexTv.setText(appMessage.app_abstract);
						desTv.setText(appMessage.app_describe);
						priceTv.setText("￥" + appMessage.app_price);
						// Kept for the install command sent from onClick.
						pushappid = appMessage.appid;
						// Gallery views are appended to holLayout, so building them again on a
						// refresh would add a second copy.
						if (ishua == 1) {
							ImageLoadUtils.loadImage(1, context, appMessage.app_icon_thumb, icom);
							// Each entry inflates its own layout; type "1" is a zoomable image,
							// type "2" a video thumbnail, and other types are added with nothing
							// made visible.
							for (int i = 0; i < appMessage.img_path.size(); i++) {
								RelativeLayout myView = (RelativeLayout) LayoutInflater.from(AppDeatialActivity.this).inflate(R.layout.photo_view_layout, null);
								if (appMessage.img_path.get(i).img_type.equals("1")) {
									PhotoView iv = (PhotoView) myView.findViewById(R.id.hh_iv);
									iv.setVisibility(View.VISIBLE);
									iv.setImageResource(R.drawable.app_default_icom4);
									iv.setScaleType(ImageView.ScaleType.FIT_XY);
									// Only the last image also gets right padding; with three
									// images, index 2 gets 20 on both sides and indexes 0 and 1
									// only on the left.
									if (i == (appMessage.img_path.size() - 1)) {
										iv.setPadding(20, 0, 20, 0);
									} else {
										iv.setPadding(20, 0, 0, 0);
									}
									Log.e("AppDeatialActivity", appMessage.img_path.get(i).img_path);
									ImageLoadUtils.loadImage(4, context, appMessage.img_path.get(i).img_path, iv);
									// Copied to a final local so the click listener opens the
									// pager at this image's position.
									final int finalI = i;
									iv.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											Intent intent = new Intent(AppDeatialActivity.this, ImagePagerActivity.class);
											// The cast fails at runtime unless img_path is an
											// ArrayList of Parcelable items.
											intent.putParcelableArrayListExtra("images", (ArrayList<? extends Parcelable>) appMessage.img_path);
											intent.putExtra("posi", finalI);
											startActivity(intent);
										}
									});
								} else if (appMessage.img_path.get(i).img_type.equals("2")) {
									PhotoView iv = (PhotoView) myView.findViewById(R.id.hh_iv);
									iv.setVisibility(View.VISIBLE);
									// Videos show a play overlay, and MyAsyTaskImage loads the
									// thumbnail from the video path.
									ImageView videoIv = (ImageView) myView.findViewById(R.id.bo_video_iv);
									videoIv.setVisibility(View.VISIBLE);
									if (i == appMessage.img_path.size() - 1) {
										iv.setPadding(20, 0, 20, 0);
									} else {
										iv.setPadding(20, 0, 20, 0);
									}

									iv.setImageResource(R.drawable.app_default_icom4);
									new MyAsyTaskImage(iv).execute(appMessage.img_path.get(i).img_path);
									final int finalI1 = i;
									iv.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent intent = new Intent(AppDeatialActivity.this, VideoAppdetialActivity.class);
											intent.putExtra("url", appMessage.img_path.get(finalI1).img_path);
											startActivity(intent);
										}

									});

								}
								holLayout.addView(myView);

							}
						}
						// "1" becomes the buy label, "2" or "3" the install label, and null or
						// empty becomes unknown; any other value keeps the previous text.
						if (appMessage.isfree != null && !appMessage.isfree.equals("")) {
							if (appMessage.isfree.equals("1")) {
								downTv.setText("购买");

							} else if (appMessage.isfree.equals("2")) {

								downTv.setText("安装");

							} else if (appMessage.isfree.equals("3")) {
								downTv.setText("安装");

							}

						} else {
							downTv.setText("未知");
						}

						// Built only on first load, for the same reason as the gallery.
						if (ishua == 1){
							ListTxtView listTxtView=new ListTxtView(AppDeatialActivity.this);
							listTxtView.setTitleText(appMessage.company_name, appMessage.labelname, appMessage.dateline, appMessage.app_version, appMessage.file_length);
							txtLayout.addView(listTxtView);
						}
					} else if (messageResult.code == 1000) {
						// Code 1000 closes every activity and returns to login.
						BaseActivity.killAllActivity();
						BaseActivity.startLoggin();

					} else {
						// Any other code shows the server's msg in the error panel.
						jiaLay.setVisibility(View.VISIBLE);
						jiaTv.setText(messageResult.msg);
					}
				} else {
					jiaLay.setVisibility(View.VISIBLE);
					jiaTv.setText("数据解析异常");
				}
				if (ishua == 1) {
					ShowLoadDia.dimiss();
				}

			}

			@Override
			public void onNetError(String result, boolean isOnCallback) {
				Log.e("AppDeatialActivity", result);
				jiaLay.setVisibility(View.VISIBLE);
				// ErrorUtils turns the raw network error into the text shown in the error panel.
				jiaTv.setText(ErrorUtils.getMess(result));
			}
		});
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(myARecervice);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.download_pb_tv:
				// The action is picked by comparing the button text, so these literals must match
				// the labels set in postData.
				String str = downTv.getText().toString();
				if (str.equals("购买")) {
					Intent intent = new Intent(this, OrderQuerenActivity.class);
					intent.putExtra("appdeal", appMessage);
					startActivityForResult(intent,ORDER_REQUEST_CODE);
				} else if (str.equals("安装")) {
					// deviveId comes from BaseActivity; the command is sent only when both ids are
					// known.
					if (deviveId == null || pushappid == null) {
						ToastUtils.show(this, "发送失败，指令参数为空");
					} else {
						CompayUtils.postInstall(this, pushappid, deviveId, "1");
					}
				} else {

					ToastUtils.show(this, "不可下载");
				}
				// Runs after every click, whichever branch ran, and clears the flag that
				// ApplicationActivity's payment receiver checks.
				SaveUtils.deletweipay(this);
				break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ORDER_REQUEST_CODE && data != null) {
			String address = data.getStringExtra("address");
			String txt = data.getStringExtra("beizhu");
		}
	}

	/**
	 * Listens for "shuadel" and reloads the data with postData(2).
	 */
	private class MyARecervice extends BroadcastReceiver {


		@Override
		public void onReceive(Context context, Intent intent) {
			// Without an id onCreate bound no views, so there is nothing to refresh.
			if (id != null) {
				AppDeatialActivity.this.postData(2);
			}

		}
	}

}
