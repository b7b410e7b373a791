/*
 * Feeds a ListView with one row per Bluetooth device from a list it keeps by reference, so the
 * caller's later adds and removes show up once notifyDataSetChanged is called. Each row is a fresh
 * single-line TextView showing the device name.
 */
package com.zalsatra.app.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class BluetoothPairedDeviceAdapter extends BaseAdapter{

	private List<BluetoothDevice> mdevice;
	private Context mcontext;
	
	
	
	public BluetoothPairedDeviceAdapter(Context context, List<BluetoothDevice> device){
		this.mdevice = device;
		this.mcontext = context;
	}
	
	@Override
	public int getCount() {
		return mdevice.size();
	}

	@Override
	public Object getItem(int position) {
		// Copies the whole list to an array on each call and indexes it; an out-of-range position
		// throws.
		return mdevice.toArray()[position];
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so a row's id changes when the list shifts.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is never reused; every call builds a new view.
		TextView textView = new TextView(mcontext);
		textView.setGravity(Gravity.LEFT);
		textView.setTextSize(18);
		textView.setPadding(100, 5, 0, 5);
		textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);//跑马灯效果
		textView.setHorizontallyScrolling(true);//把TextView内容设置能滚动
		textView.setMarqueeRepeatLimit(0);//-1不停的滚动，0不滚动
		textView.setSingleLine(true);
		textView.setText(mdevice.get(position).getName());
		return textView;
	}

}
