package com.zendania.xjkb.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zendania.xjkb.utils.ShareedPreferencesUtils;

/**
 * Base of the app's fragments: the "config" preferences and the logged-in user's ids.
 */
public class BaseFragment extends Fragment {
	public SharedPreferences sp;
	public String userid;
	public String sessionid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		sp = ShareedPreferencesUtils.getSp();
		userid = sp.getString("userid", "");
		sessionid = sp.getString("sessionid", "");
		super.onCreate(savedInstanceState);
	}
}
