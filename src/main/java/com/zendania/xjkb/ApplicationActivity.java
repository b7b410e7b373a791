/*
 * Hosts tabbed fragments, switched by a RadioGroup that FragmentTabs wires to the applica_vp
 * container, and reports WeChat payment outcomes as toasts. The receiver for the "weixinpay"
 * action is registered in initView and unregistered in onDestroy, so each creation is paired with
 * one removal. Toasts appear only while the saved weipay flag equals "1". AppDeatialActivity
 * clears that flag on every action button click.
 */
package com.zendania.xjkb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.trinea.android.common.util.ToastUtils;

import com.zendania.xjkb.utils.FragmentTabs;
import com.zendania.xjkb.utils.SaveUtils;

import java.util.ArrayList;
import java.util.List;

public class ApplicationActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	private RadioGroup rd;
	private List<Fragment> fragments = new ArrayList<>();
	private int tag = 0;
	private MyReciver myReciver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_application);
		initView();
	}

	private void initView() {
		myReciver = new MyReciver();
		registerReceiver(myReciver, new IntentFilter("weixinpay"));
		rd = (RadioGroup) findViewById(R.id.rg_applica);
		((RadioButton) rd.getChildAt(0)).setChecked(true);
		new FragmentTabs(getSupportFragmentManager(), rd, R.id.applica_vp);
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int id) {
		for (int i = 0; i < radioGroup.getChildCount(); i++) {
			if (id == radioGroup.getChildAt(i).getId()) {
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(myReciver);
	}

	private class MyReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Payment results are ignored unless the saved weipay flag is "1".
			if (SaveUtils.getweipay(ApplicationActivity.this).equals("1")) {
				String result = intent.getStringExtra("result");
				// "-1" shows a payment error and "-2" a cancellation; null, "0" and any other
				// value show nothing.
				if (result != null && !result.equals("0")) {
					if (result.equals("-1"))

						ToastUtils.show(ApplicationActivity.this, "支付发生错误");
					else if (result.equals("-2")) {
						ToastUtils.show(ApplicationActivity.this, "支付取消");

					}
				}

			}
		}
	}
}
