/*
 * Base screen class. onCreate loads the shared preferences and the logged-in user's ids and
 * registers the screen in the static list, and onDestroy takes it out again. The static helpers
 * use that list to close screens and use the application context to go back to login.
 */
package com.zendania.xjkb;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.zendania.xjkb.utils.ShareedPreferencesUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * Base of the app's screens: the "config" and per-user cache preferences, the logged-in
 * user's ids, the loading dialog and the list of open screens.
 */
public class BaseActivity extends FragmentActivity {
	/**
	 * Every screen created and not yet destroyed. It is static, so all screens share it.
	 */
	public static List<Activity> list = new LinkedList<Activity>();
	/**
	 * Holds the most recently created or resumed screen.
	 */
	public static Context context;
	public SharedPreferences sp;
	public SharedPreferences cacheSp;
	public String userid;
	public String sessionid;
	public String deviveId;
	public Dialog dialog;
	public TextView tv_dialoginfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		list.add(this);
		sp = ShareedPreferencesUtils.getSp();
		userid = sp.getString("userid", "");
		sessionid = sp.getString("sessionid", "");
		// The cache preferences are chosen per user, so userid has to be read first.
		cacheSp = ShareedPreferencesUtils.getCacheSp(userid);
		// The key joins "deviceid" and the user id. For example, userid "12" reads "deviceid12".
		deviveId = cacheSp.getString("deviceid" + userid, "");
	}

	@Override
	protected void onResume() {
		super.onResume();
		context = this;
	}

	@Override
	protected void onDestroy() {
		// The screen leaves the list before super.onDestroy, and a dialog still showing is
		// dismissed so it doesn't outlive its window.
		list.remove(this);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

	public Dialog showDialog(Context context, String dialoginfo) {
		// One Dialog per screen is reused. Its content view is inflated again on every call, so
		// the text always matches the latest dialoginfo.
		if (dialog == null) {
			dialog = new Dialog(context, R.style.dialog);
		}
		View view = View.inflate(context, R.layout.loading_dialog, null);
		tv_dialoginfo = (TextView) view.findViewById(R.id.tv_dialoginfo);
		tv_dialoginfo.setText(dialoginfo);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(view);
		dialog.show();
		return dialog;
	}

	//关闭除登录页外的所有Activity
	public static void killAllActivity() {
		// A copy is walked so that the shared list can change while screens are finishing.
		List<Activity> copy = new LinkedList<Activity>(list);
		for (Activity activity : copy) {
			if (!(activity instanceof LoginActivity)) {
				activity.finish();
			}
		}
	}

	public static void startLoggin() {
		// commit writes islogin=false synchronously, before the login screen starts.
		ShareedPreferencesUtils.getSp().edit().putBoolean("islogin", false).commit();
		Intent intent = new Intent(BaseApplication.getContext(), LoginActivity.class);
		// NEW_TASK is needed because the activity is started from the application context, not
		// from a screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		BaseApplication.getContext().startActivity(intent);
	}
}
