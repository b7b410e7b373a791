/*
 * Lists the apps for one device. Each row shows an icon, a name and a version, plus install and
 * delete buttons chosen by the entry's install code. Code "1" shows only an install button, "2"
 * shows only delete, and "3" shows both an update button and delete. The button clicks call
 * CompayUtils.postInstall with the appid, the deviceId this adapter was built with, and an action
 * code.
 */
package com.zendania.xjkb.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendania.xjkb.R;
import com.zendania.xjkb.alipay.utils.CompayUtils;
import com.zendania.xjkb.bean.ApplicationMessage;
import com.zendania.xjkb.utils.ImageLoadUtils;

import java.util.List;

public class UpdateItemAdapter extends ComBaseAdapter<ApplicationMessage.GroupAppBean> {

    /**
     * The deviceId is fixed when the adapter is built, and every action posted from any row goes
     * to this same device.
     */
    private String deviceId;

    public UpdateItemAdapter(List<ApplicationMessage.GroupAppBean> list, Context context, String deviceId) {
        super(list, context);
        this.deviceId = deviceId;
    }

    @Override
    public View createView(final int position, View convertView, ViewGroup parent) {
        Viewholder viewholder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.update_item_layout, null);
            viewholder = new Viewholder(convertView);
            convertView.setTag(viewholder);
        } else {
            viewholder = (Viewholder) convertView.getTag();
        }
        ImageLoadUtils.loadImage(1, context, list.get(position).app_icon_thumb, viewholder.iv);
        viewholder.nameTv.setText(list.get(position).appname);
        // The version number is prefixed with the label "版本：".
        viewholder.versionTv.setText("版本：" + list.get(position).app_version);
        // Only the three known codes are handled. A null or different install value leaves both
        // buttons as the row last showed them.
        if (list.get(position).install != null) {
            if (list.get(position).install.equals("1")) {   //未安装
                viewholder.updateTv.setText("安装");
                viewholder.updateTv.setVisibility(View.VISIBLE);
                viewholder.delTv.setVisibility(View.GONE);

            } else if (list.get(position).install.equals("2")) {    //已安装
                viewholder.updateTv.setText("已安装");
                viewholder.updateTv.setVisibility(View.GONE);
                viewholder.delTv.setVisibility(View.VISIBLE);

            } else if (list.get(position).install.equals("3")) {    //有更新
                viewholder.updateTv.setText("更新");
                viewholder.updateTv.setVisibility(View.VISIBLE);
                viewholder.delTv.setVisibility(View.VISIBLE);
            }
        }

        viewholder.updateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click reads the install code when it happens, not when the row was bound.
                // The literal-first equals also keeps a null code from throwing.
                if ("1".equals(list.get(position).install)) {
                    // Action code "1" is sent for a not-yet-installed app and "3" for an app with
                    // an update.
                    CompayUtils.postInstall(context, list.get(position).appid, deviceId, "1");
                } else if ("3".equals(list.get(position).install)) {
                    CompayUtils.postInstall(context, list.get(position).appid, deviceId, "3");
                }
            }
        });

        viewholder.delTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Delete is offered for installed or updatable entries. It sends action code "4",
                // and an entry with any other code sends nothing.
                if ("2".equals(list.get(position).install) || "3".equals(list.get(position).install)) {
                    CompayUtils.postInstall(context, list.get(position).appid, deviceId, "4");
                }
            }
        });
        return convertView;
    }

    /**
     * Viewholder caches the five child views so that recycled rows skip the findViewById lookups.
     */
    private class Viewholder {
        private ImageView iv;
        private TextView nameTv, updateTv, versionTv, delTv;

        public Viewholder(View view) {
            iv = (ImageView) view.findViewById(R.id.update_item_iv);
            nameTv = (TextView) view.findViewById(R.id.update_item_appname);
            updateTv = (TextView) view.findViewById(R.id.update_item_update_tv);
            versionTv = (TextView) view.findViewById(R.id.update_item_version_name);
            delTv = (TextView) view.findViewById(R.id.update_item_del_tv);
        }
    }
}
