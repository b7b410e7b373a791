/*
 * Startup screen that fills a version label in the background and, after a fixed delay, opens the
 * home or login page and closes itself. The package version is read on a pool thread, and the
 * label is then set on the UI thread. The login and IM-check flags are read from prefs once, up
 * front.
 */
package com.zendania.xjkb;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendania.xjkb.utils.ThreadManager;
import com.zendania.xjkb.utils.UIUtils;

/**
* Description:程序启动页
*/
public class SplashPicActivity extends BaseActivity{

	private ImageView iv_splash;
	private TextView tv_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initUI();
		initData();
	}

	/**
	 *  在子线程中读取应用的版本号，完成后更新UI
	 */
	private void initUI(){
		tv_version = (TextView) findViewById(R.id.tv_version);
		final PackageManager packageManager = getPackageManager();
		ThreadManager.getInstance().getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				try {
					PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(),0);
					// If the lookup fails, versionName stays null and the label shows "null".
					versionName = packageInfo.versionName;
				} catch (Exception e) {
					e.printStackTrace();
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						tv_version.setText("星际酷宝  "+versionName+"版");
					}
				});
			}
		});
	}

	private String versionName;
	/**
	 * 延时后根据登录状态跳转到主页或登录页
	 */
	private void initData(){
		// Both flags default to false, so a fresh install goes to LoginActivity.
		final boolean isLogin = sp.getBoolean("islogin", false);
		final boolean isHxCheckSuccess = sp.getBoolean("hxchecksuccess", false);
		UIUtils.getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				if (isLogin) {
					Intent intent = new Intent(UIUtils.getContext(),HomeActivity.class);
					// Passes the stored IM-check flag on to HomeActivity as hxloginresult.
					if(isHxCheckSuccess){
						intent.putExtra("hxloginresult", true);
					}else{
						intent.putExtra("hxloginresult", false);
					}
					startActivity(intent);
				} else {
					startActivity(new Intent(UIUtils.getContext(),LoginActivity.class));
				}
				finish();
			}
		}, 1800);
	}

}
