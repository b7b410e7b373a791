/*
 * Shows each managed device as a row with its name and a delete icon. The icon is visible only
 * when the entry's isDel flag is set. Child views are looked up once when a row is inflated and
 * kept in a DeviceViewHolder in the row's tag.
 */
package com.zendania.xjkb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendania.xjkb.R;
import com.zendania.xjkb.bean.DeviceManagerBean;

import java.util.List;

public class DeviceItemAdapter extends ComBaseAdapter<DeviceManagerBean> {

    public DeviceItemAdapter(List<DeviceManagerBean> list, Context context) {
        super(list, context);
    }
    @Override
    public View createView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // The row is inflated against the parent with attachToRoot false, so the list can add
            // the row itself while the layout parameters still come from the parent.
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.device_item_adapter, parent, false);
            DeviceViewHolder deviceViewHolder = new DeviceViewHolder();
            deviceViewHolder.ivDeleteDevice = (ImageView) convertView
                    .findViewById(R.id.iv_delete_device);
            deviceViewHolder.tvDeviceName = (TextView) convertView
                    .findViewById(R.id.tv_device_name);
            deviceViewHolder.tvChildrenName = (TextView) convertView
                    .findViewById(R.id.tv_children_name);
            convertView.setTag(deviceViewHolder);
        }
        // The holder is read back from the tag for both new and recycled rows, so the binding code
        // below runs the same way for each.
        DeviceViewHolder deviceViewHolder = (DeviceViewHolder) convertView
                .getTag();

        // Visibility is set in both branches so that a recycled row does not keep the delete icon
        // state of the entry it showed before.
        if (list.get(position).isDel()) {
            deviceViewHolder.ivDeleteDevice.setVisibility(View.VISIBLE);
        } else {
            deviceViewHolder.ivDeleteDevice.setVisibility(View.GONE);
        }
        deviceViewHolder.tvDeviceName.setText(list.get(position).getName());


        return convertView;
    }
    public class DeviceViewHolder {
        public ImageView ivDeleteDevice;
        public TextView tvDeviceName;
        /**
         * The children-name view is looked up but createView sets no text on it.
         */
        public TextView tvChildrenName;
    }

}
