package com.zendania.xjkb.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zendania.xjkb.bean.ApplicationMessage;

import java.util.ArrayList;

/**
 * The apps of each robot: each group shows the child's name (childname), its children are the
 * robot's apps (groupapp), one UpdateItemAdapter row each, whose buttons push to that deviceid.
 */
public class UpdateAppExAdapter extends ApplicationExAdapter {

    public UpdateAppExAdapter(ArrayList<ApplicationMessage.AppMessage> list, Context context) {
        super(list, context);
    }

    @Override
    protected String groupName(ApplicationMessage.AppMessage group) {
        return group.childname;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ApplicationMessage.AppMessage group = list.get(groupPosition);
        return new UpdateItemAdapter(group.groupapp, context, group.deviceid).getView(childPosition, convertView, parent);
    }
}
