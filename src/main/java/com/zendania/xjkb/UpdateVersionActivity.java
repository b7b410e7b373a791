/*
 * Version-update screen that shows the installed version and checks the server for a newer build.
 * When launched with isloaded true, it goes straight to an install state for the
 * already-downloaded apk. Tapping the row posts versioncode, apptype and sessionid. On a result of
 * 1 it compares the download URL's file name with the apk name saved in prefs. If that file exists
 * and matches, the screen shows the install state; otherwise a dialog offers to download it
 * through DownLoadService. Before opening the installer, openFile requires the apk's package name
 * and signatures to match this app's.
 */
package com.zendania.xjkb;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendania.xjkb.bean.MessageCode;
import com.zendania.xjkb.service.DownLoadService;
import com.zendania.xjkb.utils.HttpCodeSolver;
import com.zendania.xjkb.utils.MyToast;
import com.zendania.xjkb.utils.ShareedPreferencesUtils;
import com.zendania.xjkb.utils.SolverJson;
import com.zendania.xjkb.utils.UIUtils;
import com.zendania.xjkb.view.MyRelativelayout;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 作用: 更新版本
 */
public class UpdateVersionActivity extends BaseActivity implements View.OnClickListener {
	private String sessionid;
	private RelativeLayout rl_updataversion;
	private TextView tv_version,tv_updata,tv_newed,tv_progress,tv_titls,tv_detialcontent;
	private Button bt_continue,bt_continue2,bt_install,bt_sure,bt_cancal;
	private String result;
	private MessageCode solverJson;
	private ProgressBar pb;
	private Intent intent;
	private Callback.Cancelable downCancel;
	/**
	 * Static, so it is shared by every instance for the life of the process. Once set, later
	 * download taps only get the repeat-download toast.
	 */
	public static Boolean isload=false;
	private int versionCode;
	private MyRelativelayout mrl_updata;
	private Callback.Cancelable cancelable;
	private long currentProgress;
	private long totalProgress;
	private String appn="星际酷宝客户端.apk";

	private Boolean isloaded;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updataversion);
		sessionid = ShareedPreferencesUtils.getSp().getString("sessionid", "");
		initUI();
		initData();
	}

	private void initUI(){
		mrl_updata = (MyRelativelayout) findViewById(R.id.mrl_updata);
		rl_updataversion = (RelativeLayout) findViewById(R.id.rl_updataversion);
		tv_version = (TextView) findViewById(R.id.tv_version);
		tv_updata = (TextView) findViewById(R.id.tv_updata);
		tv_newed = (TextView) findViewById(R.id.tv_newed);
		bt_continue= (Button) findViewById(R.id.bt_continue);
		bt_continue2= (Button) findViewById(R.id.bt_continue2);
		bt_install= (Button) findViewById(R.id.bt_install);
		pb= (ProgressBar) findViewById(R.id.pb);
		tv_progress= (TextView) findViewById(R.id.tv_progress);
		rl_updataversion.setOnClickListener(this);
	}

	private void initData(){
		mrl_updata.setText("版本更新");
		mrl_updata.finish(this);
		PackageManager packageManager=getPackageManager();
		try {
			PackageInfo packageInfo=packageManager.getPackageInfo(getPackageName(), 0);
			String versionName=packageInfo.versionName;
			tv_version.setText("星际酷宝 "+versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		try{
			// Missing extras or a null isloaded throw, and the empty catch leaves the default
			// screen.
			isloaded = (Boolean) getIntent().getExtras().get("isloaded");//获取isload的值
			final String appname = (String) getIntent().getExtras().get("appname");//获取安装包文件名
			if (isloaded){
				rl_updataversion.setClickable(false);
				pb.setVisibility(View.VISIBLE);
				// Max 1 and progress 1 fill the bar to show completion without knowing byte
				// counts.
				pb.setMax(1);
				pb.setProgress(1);
				tv_updata.setText(appn);
				tv_progress.setText("100%");
				tv_progress.setVisibility(View.VISIBLE);
				bt_install.setVisibility(View.VISIBLE);
				bt_install.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openFile(new File("/sdcard/"+appname));
					}
				});
			}
		}catch (Exception e){

		}

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_updataversion://点击立即检查更新

				updataVersion();
				break;

			default:
				break;
		}
	}




	//点击时调用
	public void updataVersion(){
		showDialog(this, "正在检查更新");
		try {
			// If the lookup fails versionCode stays 0, and the server decides from whatever is
			// sent.
			versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		//创建访问网络的工具
		RequestParams requestParams=new RequestParams
				("http://api.appstore.example:8090/api/xjkb_app_upgraded.do?systemtype=1");
		requestParams.addBodyParameter("versioncode",versionCode+"");
		requestParams.addBodyParameter("apptype","1");
		requestParams.addBodyParameter("sessionid",sessionid);
		x.http().post(requestParams, new Callback.CommonCallback<String>() {


			@Override
			public void onError(Throwable throwable, boolean b) {//请求服务器失败，请重新请求。
				// On failure the shared loading dialog is handed to UIUtils.loadonFailure.
				UIUtils.loadonFailure(throwable.toString(), dialog);
			}

			@Override
			public void onCancelled(Callback.CancelledException e) {
			}

			@Override
			public void onFinished() {//不论成功或者失败都会执行这一步
			}

			@Override
			public void onSuccess(final String response) {
				result = response;
				// Waits 1000 ms before dismissing the dialog and parsing the response on the main
				// thread.
				UIUtils.getHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						System.out.println("更新应用返回结果：" + response);
						solverJson = SolverJson.solverJson(response);
						HttpCodeSolver.helper(UpdateVersionActivity.this, solverJson);
						if (solverJson.code == 1) {
							if (solverJson.data.get(0).result == 1) {//条件满足下载
								String url = solverJson.data.get(0).url;//apk应用的下载地址
								// For a URL ending "/files/app_v2.apk", urlName becomes
								// "app_v2.apk".
								int start = url.lastIndexOf("/");
								String urlName = url.substring(start+1,url.length());
								final String appname = sp.getString("appname", "");
								// Drops the first 13 characters of the stored name, so a stored
								// "1234567890123app_v2.apk" gives "app_v2.apk". An empty name
								// gives null, and a name shorter than 13 characters throws.
								String savedName = appname.equals("") ? null:appname.substring(13,appname.length());
								final File filapk = new File("/sdcard/"+appname);
								// Offers a download unless the file exists and its trimmed name
								// equals the URL's file name.
								if(!(filapk.isFile() && urlName.equals(savedName))){
									downdialog(solverJson);
								}else{
									//change ui to install ,dont click
									rl_updataversion.setClickable(false);
									pb.setVisibility(View.VISIBLE);
									pb.setMax(1);
									pb.setProgress(1);
									tv_updata.setText(appn);
									tv_progress.setText("100%");
									tv_progress.setVisibility(View.VISIBLE);
									bt_install.setVisibility(View.VISIBLE);
									bt_install.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											openFile(new File("/sdcard/"+appname));
										}
									});

								}
							} else {//条件不满足不下载
								// Any result other than 1 means the installed build is current.
								tv_newed.setText("已经是最新版本");
							}
						}
					}
				},1000);
			}
		});
	}


	//下载对话框
	public void downdialog(final MessageCode solverJson) {
		// This local dialog shadows the inherited one, so the loading dialog is unaffected.
		final Dialog dialog=new Dialog(this,R.style.dialog_white);
		View view=View.inflate(this, R.layout.update_app, null);
		tv_titls = (TextView) view.findViewById(R.id.tv_titls);
		tv_detialcontent = (TextView) view.findViewById(R.id.tv_detialcontent);
		tv_titls.setText("发现新版本");
		tv_detialcontent.setText("有新版本，可以安装更新");
		bt_sure = (Button) view.findViewById(R.id.bt_sure);
		bt_cancal = (Button) view.findViewById(R.id.bt_cancal);
		bt_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				final String url = solverJson.data.get(0).url;
				//交给下载服务在通知栏中下载
				if(!isload){
					intent = new Intent(UpdateVersionActivity.this, DownLoadService.class);
					intent.putExtra("URL", url);
					startService(intent);
					isload=true;
					MyToast.toast("正在通知栏中下载");
				}else{
					MyToast.toast("正在通知栏中下载，请不要重复下载");
				}

			}
		});
		bt_cancal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}

	private void openFile( File file) {
		// Stops here unless the apk passes the package-name and signature check.
		if (!isSignedLikeThisApp(file)) {
			MyToast.toast("安装包校验失败");
			return;
		}
		Intent intent = new Intent();
		// ACTION_VIEW with the package-archive MIME type and a file URI hands the apk to the
		// system installer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType( Uri.fromFile(file), "application/vnd.android.package-archive");
		startActivity(intent);

	}

	/**
	 * Reads the archive's package info with signatures. Package names must match, and the two
	 * signature sets must be equal regardless of order. Any exception counts as a failure.
	 */
	private boolean isSignedLikeThisApp(File file) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] apkSigs = archive.signatures;
			Signature[] appSigs = installed.signatures;
			// Rejecting an empty signature array prevents two empty sets from comparing as equal.
			if (apkSigs == null || appSigs == null || apkSigs.length == 0) {
				return false;
			}
			return new HashSet<>(Arrays.asList(apkSigs)).equals(new HashSet<>(Arrays.asList(appSigs)));
		} catch (Exception e) {
			return false;
		}
	}
}
