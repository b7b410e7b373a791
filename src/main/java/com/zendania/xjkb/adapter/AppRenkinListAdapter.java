/*
 * Draws a ranked list of apps. Each row shows a rank number taken from its position, the app name,
 * its label, the download count, a price with a currency sign, and a thumbnail icon. A recycled
 * row keeps its ViewHolder in its tag, and every bind rewrites the row's fields from the entry at
 * that position.
 */
package com.zendania.xjkb.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendania.xjkb.R;
import com.zendania.xjkb.bean.ApplicationMessage;
import com.zendania.xjkb.utils.ImageLoadUtils;

import java.util.List;

public class AppRenkinListAdapter extends ComBaseAdapter<ApplicationMessage.AppMessage> {

    public AppRenkinListAdapter(List<ApplicationMessage.AppMessage> list, Context context) {
        super(list, context);
    }

    @Override
    public View createView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.apprankin_list_item_layout, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.nameTv.setText(list.get(position).appname);
        viewHolder.classTv.setText(list.get(position).labelname);
        // The "次" count suffix is added only when down_num is present.
        if (list.get(position).down_num != null)
            viewHolder.numTv.setText(list.get(position).down_num + "次");
        viewHolder.downTv.setText("￥" + list.get(position).app_price);
        // The rank is one-based and comes only from the list order, so position 0 shows "1". The
        // list must already be sorted for the ranks to mean anything.
        viewHolder.sortnumTv.setText((position + 1) + "");
        // The scale type is set before the image loads, so the thumbnail is stretched to fill the
        // view's bounds.
        viewHolder.icom.setScaleType(ImageView.ScaleType.FIT_XY);
        ImageLoadUtils.loadImage(1, context, list.get(position).app_icon_thumb, viewHolder.icom);
        // The full-size app_icon is logged even though app_icon_thumb is what gets displayed.
        Log.e("AppRenkinListAdapter", list.get(position).app_icon + "");
        return convertView;
    }

    private class ViewHolder {
        private ImageView icom;
        private TextView nameTv, classTv, numTv, downTv, sortnumTv;

        public ViewHolder(View convertView) {
            nameTv = (TextView) convertView.findViewById(R.id.apprankin_item_name_tv);
            classTv = (TextView) convertView.findViewById(R.id.apprankin_item_class_tv);
            numTv = (TextView) convertView.findViewById(R.id.apprankin_item_num_tv);
            downTv = (TextView) convertView.findViewById(R.id.apprankin_item_down_tv);
            icom = (ImageView) convertView.findViewById(R.id.apprankin_item_iv);
            sortnumTv = (TextView) convertView.findViewById(R.id.apprankin_sortnum_tv);
        }
    }
}
