/*
 * Shows a modal confirm dialog with the given message and, on confirm, opens a Bluetooth screen
 * chosen by type. Type 1 opens BluetoothActivity and type 2 opens BluetoothControlActivity; any
 * other value only closes the dialog. Cancel only closes it.
 */
package com.zendania.xjkb.view;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalsatra.app.ui.activity.bluetooth.BluetoothActivity;
import com.zalsatra.app.ui.activity.bluetooth.BluetoothControlActivity;
import com.zendania.xjkb.BaseApplication;
import com.zendania.xjkb.HomeActivity;
import com.zendania.xjkb.R;
import com.zendania.xjkb.utils.ShareedPreferencesUtils;

public class BluetoothConnectDialog {

	private SharedPreferences sp;

	public void showConnectStateDialog(String content, int type) {
		sp = ShareedPreferencesUtils.getSp();
		// The dialog is attached to whatever HomeActivity.mContext holds; a Dialog needs an
		// Activity context with a window to show on.
		final Dialog dialog = new Dialog(HomeActivity.mContext,
				R.style.dialog_white);
		View view = View.inflate(HomeActivity.mContext,
				R.layout.add_equepment_dialog, null);
		dialog.setContentView(view);
		// A touch outside does not dismiss, so only the two buttons can close the dialog.
		dialog.setCanceledOnTouchOutside(false);
		TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
		tv_content.setText(content);
		Button bt_sure = (Button) view.findViewById(R.id.bt_sure);
		Button bt_cancal = (Button) view.findViewById(R.id.bt_cancal);
		bt_cancal.setText("取消");
		bt_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				/**
				 *	1 连机器人 2跳转遥控器链接界面
				 */
				if (type == 1) {
					// The activity starts from the application context, which is not an Activity,
					// so FLAG_ACTIVITY_NEW_TASK is required.
					BaseApplication.getContext().startActivity(
							new Intent(BaseApplication.getContext(),
									BluetoothActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				} else if (type == 2) {
					BaseApplication.getContext().startActivity(
							new Intent(BaseApplication.getContext(),
									BluetoothControlActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				} else if (type == 3) {
				}
				// Runs for every type, including unknown values, so confirm always closes the
				// dialog.
				dialog.dismiss();
			}
		});
		bt_cancal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

}
