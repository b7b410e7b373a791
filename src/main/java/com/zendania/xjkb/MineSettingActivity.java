/*
 * Shows the settings screen: a title bar, five rows that each open another activity, and a logout
 * button. The rows share the activity's onClick switch, while the logout button has its own
 * listener. That listener posts a logout request with the user id, device id and session id and
 * shows a connection dialog while it runs. On success it clears the "islogin" preference and,
 * after 500 ms, closes the dialog, opens LoginActivity and calls killAllActivity.
 */
package com.zendania.xjkb;

import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zendania.xjkb.utils.UIUtils;
import com.zendania.xjkb.view.ItemSettingView;
import com.zendania.xjkb.view.MyRelativelayout;
import com.zendania.xjkb.view.Mydialogconnect;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The activity itself handles clicks on the setting rows; the logout button uses a separate
 * anonymous listener.
 */
public class MineSettingActivity extends BaseActivity implements View.OnClickListener{

	private ImageView ivBack;
	private Button bt_exitlogin;
	private MyRelativelayout mrl_layout;
	
	private ItemSettingView itemSettingData;
	private ItemSettingView itemSettingCamera;
	private ItemSettingView itemSettingPush;
	
	private RelativeLayout rltAccoutManager;
	private RelativeLayout rltNoDisturb;
	private RelativeLayout rltAboutUs;
	private RelativeLayout rlt_help_feedback;
	private RelativeLayout rlt_version_info;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_setting);
		
		// Must run before initData, which attaches a listener to the bt_exitlogin found here.
		initView();
		
		initData();
	}


	private void initView() {
		mrl_layout = (MyRelativelayout) findViewById(R.id.mrl_layout);
		mrl_layout.finish(this);
		mrl_layout.setText("设置");
		bt_exitlogin = (Button) findViewById(R.id.bt_exitlogin);
		
		
		//关于我们
		rltAboutUs = (RelativeLayout) findViewById(R.id.rlt_about_us);
		//版本信息、帮助与反馈
		rlt_version_info = (RelativeLayout) findViewById(R.id.rlt_version_info);
		rlt_help_feedback = (RelativeLayout) findViewById(R.id.rlt_help_feedback);
		//账号管理、免打扰
		rltAccoutManager = (RelativeLayout) findViewById(R.id.rlt_account_manager);
		rltNoDisturb = (RelativeLayout) findViewById(R.id.rlt_no_disturb);
		
		
		// Called only after all five rows are looked up, since it registers a listener on each of
		// them.
		initListener();
	}


	private void initData() {
		
		bt_exitlogin.setOnClickListener(new View.OnClickListener() {
			// Both fields live as long as the listener. The dialog is built only on the first
			// click, with that click's request handle, and is reused on later clicks.
			private Callback.Cancelable post;
			private Mydialogconnect dialog;
			
			@Override
			public void onClick(View v) {
				TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
				// Device id read from TelephonyManager and sent as "deviceid".
				String deviceId = tm.getDeviceId();
				RequestParams params = new RequestParams("http://api.service.example:8090/api/loginout_parent.do?systemtype=1");
				params.addBodyParameter("userid", userid);
				params.addBodyParameter("deviceid", deviceId);
				params.addBodyParameter("sessionid", sessionid);

				post = x.http().post(params,new Callback.CommonCallback<String>() {

					@Override
					public void onSuccess(String result) {

						// commit writes the logged-out flag synchronously, before any navigation
						// happens.
						sp.edit().putBoolean("islogin", false).commit();
						// The 500 ms delay runs on the UI handler and leaves the dialog visible
						// briefly before the login screen opens and killAllActivity runs.
						UIUtils.getHandler().postDelayed(new Runnable() {

							@Override
							public void run() {
								dialog.dismiss();
								startActivity(new Intent(MineSettingActivity.this, LoginActivity.class));
								killAllActivity();
							}
						}, 500);

					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {

						// The error text and the dialog are passed to UIUtils.loadonFailure.
						UIUtils.loadonFailure(ex.toString(),dialog);

					}

					@Override
					public void onCancelled(Callback.CancelledException cex) {


					}

					@Override
					public void onFinished() {


					}
				});
				// The dialog is created after post returns, so onSuccess depends on the callback
				// running after this block has set the dialog.
				if (post != null) {
					if (dialog == null) {
						dialog = new Mydialogconnect(MineSettingActivity.this, post);
					}
					dialog.getTextView().setText("正在退出");
					dialog.show();
				}
				
			}
		});
		
		
	}
	
	
	private void initListener() {
		
		rltAboutUs.setOnClickListener(this);
		rlt_help_feedback.setOnClickListener(this);
		rlt_version_info.setOnClickListener(this);
		rltAccoutManager.setOnClickListener(this);
		rltNoDisturb.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {

		// Help and version info both open WebViewActivity with no extras; ids not listed are
		// ignored.
		switch (v.getId()) {

		case R.id.rlt_help_feedback:
			startActivity(new Intent(this, WebViewActivity.class));
			break;
		
		case R.id.rlt_version_info:
			startActivity(new Intent(this, WebViewActivity.class));
			break;
			
		case R.id.rlt_about_us:
			startActivity(new Intent(this, AboutUsActivity.class));
			break;

		case R.id.rlt_account_manager:
			startActivity(new Intent(this, AccountManagerActivity.class));
			break;

		case R.id.rlt_no_disturb:
			startActivity(new Intent(this, NoDisturbActivity.class));
			break;

		default:
			break;

		}
	}



}
