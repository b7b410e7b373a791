/*
 * Lists grouped app entries, showing each entry's name and its price string in a row. A recycled
 * row reuses the ViewHolder stored in its tag.
 */
package com.zendania.xjkb.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendania.xjkb.R;
import com.zendania.xjkb.bean.ApplicationMessage;

import java.util.List;

public class AppChildListAdapter extends ComBaseAdapter<ApplicationMessage.GroupAppBean> {

    public AppChildListAdapter(List<ApplicationMessage.GroupAppBean> list, Context context) {
        super(list, context);
    }

    @Override
    public View createView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder ;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.applist_item_layout, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.nameTv.setText(list.get(position).appname);
        // The price is shown as stored, with no currency sign added.
        viewHolder.priceTv.setText(list.get(position).app_price);
        return convertView;
    }

    private class ViewHolder {
        /**
         * The icon view is looked up here but no image is bound to it in createView.
         */
        private ImageView iv;
        private TextView nameTv, priceTv;

        public ViewHolder(View convertView) {
            iv = (ImageView) convertView.findViewById(R.id.applist_item_iv);
            nameTv = (TextView) convertView.findViewById(R.id.applist_item_appname);
            priceTv = (TextView) convertView.findViewById(R.id.applist_item_appprice);
        }
    }
}
