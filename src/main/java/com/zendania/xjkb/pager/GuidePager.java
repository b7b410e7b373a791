/*
 * Builds the view for a guide page from a layout with a text view and two buttons, and handles
 * both button clicks itself. The first button opens the register screen with a custom transition.
 * The second opens the login screen and finishes the host activity. The constructor casts its
 * context to Activity, so it must be given an Activity.
 */
package com.zendania.xjkb.pager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zendania.xjkb.LoginActivity;
import com.zendania.xjkb.R;
import com.zendania.xjkb.RegisterActivity;
import com.zendania.xjkb.utils.UIUtils;

public class GuidePager implements View.OnClickListener {
	public TextView tv_guide;
	private Button bt_guide_1, bt_guide_2;
	public Activity activity;

	public GuidePager(Context context) {
		activity = (Activity) context;

		initUI();
	}

	public View view;

	private void initUI() {

		view = View.inflate(UIUtils.getContext(), R.layout.vp_guide_3, null);

		tv_guide = (TextView) view.findViewById(R.id.tv_guide);
		bt_guide_1 = (Button) view.findViewById(R.id.bt_guide_1);
		bt_guide_2 = (Button) view.findViewById(R.id.bt_guide_2);

		bt_guide_1.setOnClickListener(this);
		bt_guide_2.setOnClickListener(this);
	}

	public View getView() {
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bt_guide_1) {//注册
			activity.startActivity(new Intent(activity, RegisterActivity.class));
			activity.overridePendingTransition(R.anim.animation_into, R.anim.animation_budong);
		} else if (v.getId() == R.id.bt_guide_2) {//登录
			activity.startActivity(new Intent(activity, LoginActivity.class));
			// Only the login path finishes the activity, so pressing back from the register screen
			// returns to this guide.
			activity.finish();
		}
	}
}
