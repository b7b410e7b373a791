package com.zendania.xjkb.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendania.xjkb.R;
import com.zendania.xjkb.bean.ApplicationMessage;

import java.util.List;

/**
 * The rows of one page of the address picker (provinces, cities or areas). The row whose id is the
 * chosen one is shown in red with a mark.
 */
public class SelectAdapter extends ComBaseAdapter<ApplicationMessage.AppMessage> {

	private String selectedId;// 选中项的ID

	public SelectAdapter(List<ApplicationMessage.AppMessage> list, Context context, String selectedId) {
		super(list, context);
		this.selectedId = selectedId;
	}

	public void setSelectedId(String selectedId) {
		this.selectedId = selectedId;
	}

	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.select_item_layout, parent, false);
		}
		TextView tv = (TextView) convertView;
		ApplicationMessage.AppMessage item = list.get(position);
		boolean selected = item.id != null && item.id.equals(selectedId);
		tv.setText(item.name);
		tv.setTextColor(selected ? 0xFFE53935 : 0xFF333333);
		tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, selected ? R.drawable.address_yixuan_icom : 0, 0);
		return convertView;
	}
}
