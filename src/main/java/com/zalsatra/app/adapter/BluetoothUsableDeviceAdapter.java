/*
 * Same as the paired adapter: rows of device names from a caller-owned list, one new TextView per
 * row, refreshed when the caller notifies.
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

public class BluetoothUsableDeviceAdapter extends BaseAdapter{

	private List<BluetoothDevice> mdevice;
	private Context mcontext;
	
	public BluetoothUsableDeviceAdapter(Context context, List<BluetoothDevice> device){
		this.mdevice = device;
		this.mcontext = context;
	}
	
	@Override
	public int getCount() {
		return mdevice.size();
	}

	@Override
	public Object getItem(int position) {
		// Indexes a fresh array copy of the list, so a position past the end throws.
		return mdevice.toArray()[position];
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new TextView per call; getTotalHeightofListView also calls this to measure rows.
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
