/*
 * Renders each saved address as a row and lets the user edit it, delete it, or make it the
 * default. The row shows the contact name, the phone number, and the province, city and area
 * joined with the street address. Edit opens AddAdressActivity for that entry. Delete and
 * set-default post the entry's addressid to a server endpoint through operaData. When the server
 * replies, the shared list is changed and the adapter refreshes.
 */
package com.zendania.xjkb.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendania.xjkb.AddAdressActivity;
import com.zendania.xjkb.R;
import com.zendania.xjkb.bean.ApplicationMessage;
import com.zendania.xjkb.utils.MyXutilCallBack;
import com.zendania.xjkb.utils.ShowLoadDia;
import com.zendania.xjkb.utils.XhttpUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddressListAdapter extends ComBaseAdapter<ApplicationMessage.AppMessage> {

    public AddressListAdapter(List<ApplicationMessage.AppMessage> list, Context context) {
        super(list, context);
    }

    @Override
    public View createView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled row already holds its ViewHolder in its tag, so the child views are looked up
        // only once for each inflated row.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.address_list_item_layout, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.nameTv.setText(list.get(position).contact_name);
        viewHolder.phoneTv.setText(list.get(position).contact_phone);
        // The region parts are joined with no separator and two spaces come before the street
        // address, so "A", "B", "C" and "D" become "ABC  D".
        viewHolder.addressTv.setText(list.get(position).provincename + list.get(position).cityname + list.get(position).areaname + "  " + list.get(position).address);

        // An entry counts as the default when ismain ends with "2". operaData writes exactly "2"
        // for the default and "1" for the others. ismain must not be null here.
        if (list.get(position).ismain.endsWith("2")) {
            viewHolder.morenTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.address_yixuan_icom, 0, 0, 0);
        } else {
            viewHolder.morenTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.address_weixuan_icom, 0, 0, 0);
        }

        // The divider is hidden on the first row so that no separator is drawn above the top
        // entry.
        if (position == 0) {
            viewHolder.dividerTv.setVisibility(View.GONE);
        } else {
            viewHolder.dividerTv.setVisibility(View.VISIBLE);
        }

        viewHolder.editTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type 2 and the whole entry are passed to the edit screen, so AppMessage must be
                // Serializable or Parcelable for putExtra to accept it.
                Intent intent = new Intent(context, AddAdressActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("address", list.get(position));
                // context must be an Activity, because the transition call on the next line casts
                // it to one.
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.animation_into, R.anim.animation_budong);
            }
        });

        viewHolder.adelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type 1 selects the delete message and, once the server replies, removes the row
                // from the list.
                operaData(1, position, "api/parent_addressdelte.do");
            }
        });

        viewHolder.morenTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type 2 selects the default message and, once the server replies, moves the
                // default mark to this row.
                operaData(2, position, "api/parent_addressmain.do");
            }
        });
        return convertView;
    }

    /**
     * 网络请求
     */
    private void operaData(final int type, final int position, String url) {
        if (type == 1) {
            ShowLoadDia.show(context, "正在删除地址...");
        } else {
            ShowLoadDia.show(context, "正在设置默认地址...");
        }
        Map<String, String> map = new HashMap<>();
        // Only the entry's addressid is sent. The endpoint alone decides whether the address is
        // deleted or made the default.
        map.put("addressid", list.get(position).addressid);
        XhttpUtils.postHttp(url, map, new MyXutilCallBack() {
            @Override
            public void onNetError(String err, boolean flag) {}

            @Override
            public void onGetResoulsts(ApplicationMessage messageResult) {
                // The list is changed only inside the result callback, so the display does not
                // change before the server replies.
                if (type == 1) {
                    list.remove(position);
                } else {
                    // Every current default is cleared before this row is marked. For example,
                    // ismain values "2","1","1" become "1","1","2" when the third row is tapped.
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).ismain.equals("2")) {
                            list.get(i).ismain = "1";
                        }
                    }
                    list.get(position).ismain = "2";
                }
                // Refreshing the adapter redraws the rows, so the icons and dividers follow the
                // changed list.
                notifyDataSetChanged();
            }
        });
    }

    private class ViewHolder {
        private TextView nameTv, phoneTv, addressTv, editTv, adelTv, morenTv, dividerTv;

        public ViewHolder(View view) {
            nameTv = (TextView) view.findViewById(R.id.address_item_name_tv);
            phoneTv = (TextView) view.findViewById(R.id.address_item_phone_tv);
            addressTv = (TextView) view.findViewById(R.id.address_item_content_tv);
            editTv = (TextView) view.findViewById(R.id.address_item_edit_tv);
            adelTv = (TextView) view.findViewById(R.id.address_item_del_tv);
            morenTv = (TextView) view.findViewById(R.id.address_item_moren_tv);
            dividerTv = (TextView) view.findViewById(R.id.address_item_drive);
        }
    }
}
