/*
 * Shows the device-connection screen with two ways to bind a device. One row opens
 * BinderBodyCodeActivity to enter a code, and a scan branch starts CaptureActivity for a result. A
 * single onClick in the activity handles both, switching on the view id.
 */
package com.zendania.xjkb;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dtr.zxing.activity.CaptureActivity;
import com.zendania.xjkb.view.MyRelativelayout;

/**
 * 功能：绑定设备界面，可通过设备码或扫码绑定
 */
public class DeviceConnectActivity extends BaseActivity implements View.OnClickListener {
	private static String TOUSER;
	/**
	 * Request code passed to startActivityForResult for the scanner; onActivityResult receives it
	 * back as requestCode.
	 */
	private static final int REQUESTCODE = 0;
	private RelativeLayout rltBodyCode;
	private MyRelativelayout mrl_layout;
	private RelativeLayout rl_richscan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_connect);
		initView();
	}

	private void initView() {
		mrl_layout = (MyRelativelayout) findViewById(R.id.mrl_layout);
		mrl_layout.finish(this);
		mrl_layout.setText("设备连接");
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		rltBodyCode = (RelativeLayout) findViewById(R.id.rlt_body_code);
		// The activity itself is the listener, so taps reach onClick and are dispatched by view
		// id.
		rltBodyCode.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlt_body_code:
			startActivity(new Intent(this, BinderBodyCodeActivity.class));
			break;
		case R.id.rl_richscan:
			Intent intent2 = new Intent(this, CaptureActivity.class);
			intent2.putExtra("type", 1);
			startActivityForResult(intent2, REQUESTCODE);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}
}
