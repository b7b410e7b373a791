/*
 * Shows the details of an app reached from a QR scan and lets the user order it and have it
 * installed on the bound device. onCreate takes the scan result and a JSON string from the intent,
 * and init then builds the view and calls postData. postData parses the JSON with Gson and fills
 * in the name, price, icon, a scrolling strip of screenshot and video thumbnails, and an info row;
 * it also stores appid. The install button works only once appid is non-empty. It calls postPay,
 * which places an order with the scan code; the returned order number goes to checkSao, which
 * verifies payment and, when the result is "1", sends the install command for appid.
 */
package com.zendania.xjkb;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.google.gson.Gson;
import com.zendania.xjkb.alipay.utils.CompayUtils;
import com.zendania.xjkb.bean.ApplicationMessage;
import com.zendania.xjkb.utils.ImageLoadUtils;
import com.zendania.xjkb.utils.MyAsyTaskImage;
import com.zendania.xjkb.utils.MyXutilCallBack;
import com.zendania.xjkb.utils.ShowLoadDia;
import com.zendania.xjkb.utils.SimpleUtils;
import com.zendania.xjkb.utils.XhttpUtils;
import com.zendania.xjkb.view.ListTxtView;
import com.zendania.xjkb.view.MyRelativelayout;
import com.zendania.xjkb.view.iv.PhotoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SaoApplicationActivity extends BaseActivity implements View.OnClickListener {
	private String sessionid;
	private TextView nameTv;
	private TextView nexTv;
	private TextView desTv;
	private ImageView icom;
	private TextView priceTv;
	private LinearLayout holLayout;//图片滚动布局
	private LinearLayout txtLayout;//介绍布局
	private LinearLayout jiaLayout;//这个是影藏的状态栏，当解析数据失败时显示
	private TextView jiaTv;//显示影藏状态中的文字
	private String strapp;//http请求，传递过来的json数据，拿来解析的
	private ApplicationMessage.AppMessage appMessage;//这个对象是app详情的对象
	/**
	 * Starts empty so the install button shows the "no request info" toast until postData copies
	 * the parsed app's id here.
	 */
	private String appid = "";//这是app的id，下单成功后发送安装指令时用
	private String result;//这个接收二维码扫描的结果
	private TextView tv_dialoginfo;
	private MyRelativelayout mrl_layout;//返回布局
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sao_application);
		result = getIntent().getStringExtra("result");//这个接收二维码扫描的结果
		strapp = getIntent().getStringExtra("str");//传递过来的
		// Without a scan code there is nothing to order against. finish only schedules the close,
		// so the else branch is what keeps init from running.
		if (result==null) {
			finish();
		}else {
			init();
		}
	}


	/**
	 * 初始化控件，和界面
	 */
	private void init(){
		MyRelativelayout mrl_layout = (MyRelativelayout) findViewById(R.id.saoappdea_recom_layout);
		mrl_layout.finish(this);
		mrl_layout.setText("应用详情");
		Button but = (Button) findViewById(R.id.anzhuang_sao_btn);
		but.setOnClickListener(this);
		nameTv = (TextView) findViewById(R.id.saoappdea_appdeatial_name_tv);
		nexTv = (TextView) findViewById(R.id.saoappdea_appdeatial_nex_tv);
		desTv = (TextView) findViewById(R.id.saoappdea_appdeatial_des_tv);
		icom = (ImageView) findViewById(R.id.saoappdea_appdeatial_icom_iv);
		priceTv = (TextView) findViewById(R.id.saoappdea_appdeatial_pricr_tv);
		holLayout = (LinearLayout) findViewById(R.id.saoappdea_appdeatial_hol_linlay);
		txtLayout = (LinearLayout) findViewById(R.id.saoappdea_appdeatial_txtlist_layout);
		jiaLayout = (LinearLayout) findViewById(R.id.saoappdea_deal_jia_lay);
		jiaTv = (TextView) findViewById(R.id.saoappdea_appdea_jia_tv);
		TextView queren = (TextView) findViewById(R.id.queren_bangding_tv);
		// deviveId is not declared in this class, so it is inherited. checkSao also sends it as
		// the target device.
		queren.setText("当前绑定设备："+deviveId);
		// postData reads strapp, which onCreate set before calling init, so the views above must
		// already be bound.
		postData();
	}
	/**
	 * 监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.anzhuang_sao_btn://下单
				if(!appid.equals("")){
					postPay();
				}else {
					ToastUtils.show(this, "暂无请求信息");
				}

				break;

			default:
				break;
		}	
	}
	
	
	
	/**
	 * 拿到数据之后开始解析,这个是解析json，用的gson
	 */
	
	private void postData(){
		try {
			Gson gson = SimpleUtils.getgson();
			// Gson returns null for a null strapp, which lands in the "parse error" branch below
			// rather than throwing.
			ApplicationMessage messageResult = gson.fromJson(strapp, ApplicationMessage.class);
			if(messageResult!=null){
				//执行到这，表示解析正常
				if (messageResult.code ==1) {
					//1表示正常获取
					appMessage = messageResult.data.get(0);
					nameTv.setText(appMessage.appname);//应用名
					nexTv.setText(appMessage.app_abstract);//应用副标题
					desTv.setText(appMessage.app_describe);//应用描述
					priceTv.setText("￥"+appMessage.app_price);
					appid = appMessage.appid;
					ImageLoadUtils.loadImage(1,context,appMessage.app_icon,icom);//加载应用图标
					// Each img_path entry inflates its own photo_view_layout: type "1" is an image
					// and type "2" a video. Any other type is still added, with only the layout's
					// defaults.
					for(int i=0;i<appMessage.img_path.size();i++){
						//遍历图片集合，为每一项动态添加图片或视频视图
						RelativeLayout relayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.photo_view_layout, null);
						if (appMessage.img_path.get(i).img_type.equals("1")) {
							final PhotoView mPreView = (PhotoView) relayout.findViewById(R.id.hh_iv);
							mPreView.setImageResource(R.drawable.app_default_icom4);
							mPreView.setScaleType(ImageView.ScaleType.FIT_XY);
							// Only the last item also gets right padding, so the strip has 20px
							// gaps and ends with a margin. With three images the left paddings are
							// 20, 20, 20 and only the third has a right padding of 20.
							if (i==(appMessage.img_path.size()-1)) {
								mPreView.setPadding(20, 0, 20, 0);
							}else {
								mPreView.setPadding(20, 0, 0, 0);
							}
							Log.e("SaoApplicationActivity", appMessage.img_path.get(i).img_path);
							ImageLoadUtils.loadImage(4, context, appMessage.img_path.get(i).img_path, mPreView);
							// The loop index is copied so the click handler can tell
							// ImagePagerActivity which image to open first. The cast below needs
							// img_path to be an ArrayList of Parcelable items at tap time.
							final int finalI = i;
							mPreView.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent2 = new Intent(SaoApplicationActivity.this,ImagePagerActivity.class);
									intent2.putParcelableArrayListExtra("images", (ArrayList<? extends Parcelable>) appMessage.img_path);
									intent2.putExtra("posi", finalI);
									startActivity(intent2);
								}
							});
						}else if (appMessage.img_path.get(i).img_type.equals("2")) {
							final PhotoView photoView = (PhotoView) relayout.findViewById(R.id.hh_iv);
							photoView.setVisibility(View.VISIBLE);
							ImageView videoIv = (ImageView) relayout.findViewById(R.id.bo_video_iv);
							videoIv.setVisibility(View.VISIBLE);
							if (i==(appMessage.img_path.size()-1)) {
								photoView.setPadding(20, 0, 20, 0);
							}else {
								photoView.setPadding(20, 0, 20, 0);
							}
							photoView.setImageResource(R.drawable.app_default_icom4);
							// The placeholder set just above stays until MyAsyTaskImage, given
							// this view and the video path, finishes.
							new MyAsyTaskImage(photoView).execute(appMessage.img_path.get(i).img_path);
							final int finalI1 = i;
							photoView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(SaoApplicationActivity.this,VideoAppdetialActivity.class);
									// Opens the player with this entry's own path, captured
									// through finalI1.
									intent.putExtra("url", appMessage.img_path.get(finalI1).img_path);
									startActivity(intent);
								}
							});
						}
						holLayout.addView(relayout);
					}
					ListTxtView ltv = new ListTxtView(this);
					ltv.setTitleText(appMessage.company_name, appMessage.labelname, appMessage.dateline, appMessage.app_version, appMessage.file_length);
					txtLayout.addView(ltv);
				}else {
					jiaTv.setText(messageResult.msg);
					jiaLayout.setVisibility(View.VISIBLE);
				}
			}else {
				jiaTv.setText("数据解析异常");
				jiaLayout.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			jiaTv.setText("数据解析异常");
			jiaLayout.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 发送请求下单
	 */
	private void postPay() {
		// The order is keyed by the scanned code, not by appid; order_comefrom "2" marks the
		// order's source.
		Map<String,String> map = new HashMap<String,String>();
		map.put("codenum",result);
		map.put("remark","");
		map.put("order_comefrom","2");//订单来源
		ShowLoadDia.show(context, "正在下单");
		XhttpUtils.postHttp("api/shop_code_makeorder.do", map, new MyXutilCallBack() {

			@Override
			public void onNetError(String logResult, boolean isconnect) {

			}

			@Override
			public void onGetResoulsts(ApplicationMessage messageResult) {
				ApplicationMessage.AppMessage appMessage = messageResult.data.get(0);
				ShowLoadDia.dimiss();
				// The order number comes from the first data entry. If it is null or empty the
				// flow stops after the loading dialog closes.
				String ordernum = appMessage.ordernum;
				if(ordernum!=null && !ordernum.equals("")){
					checkSao(ordernum);
				}
			}
		});

	}

	/**
	 * 校验订单支付，成功后发送安装指令
	 */
	private void checkSao(String ordernum){
		Map<String, String> map4 = new HashMap<>();
		map4.put("ordernum",ordernum);
		// Verifies the order with paytype "3" before anything is sent to the device.
		map4.put("paytype","3");
		ShowLoadDia.show(context, "正在下单");
		XhttpUtils.postHttp("api/shop_app_payverify.do", map4, new MyXutilCallBack() {

			@Override
			public void onNetError(String logResult, boolean isconnect) {
			}

			@Override
			public void onGetResoulsts(ApplicationMessage messageResult) {
				// This local appMessage shadows the field, while appid below is still the field
				// set in postData.
				ApplicationMessage.AppMessage appMessage = messageResult.data.get(0);
				if(appMessage.result.equals("1")){
					if(deviveId!=null && appid!=null){
						// The final "1" is passed through unchanged to CompayUtils.postInstall
						// along with the app and device ids.
						CompayUtils.postInstall(SaoApplicationActivity.this,appid,deviveId,"1");
					}else {
						ToastUtils.show(SaoApplicationActivity.this,"指令发送失败，参数为空");
					}
				}else{
					ToastUtils.show(context,"下单失败");
				}

			}
		});
	}
}
