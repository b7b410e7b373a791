package com.zendania.xjkb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.zendania.xjkb.R;
import com.zendania.xjkb.bean.ApplicationMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps of each robot: each group shows the child's name (childname), its children are the
 * robot's apps (groupapp), one UpdateItemAdapter row each, whose buttons push to that deviceid.
 */
public class UpdateAppExAdapter extends BaseExpandableListAdapter {
    private List<ApplicationMessage.AppMessage> list;
    private Context context;

    public UpdateAppExAdapter(ArrayList<ApplicationMessage.AppMessage> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getGroupCount() {
        return list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<ApplicationMessage.GroupAppBean> apps = list.get(groupPosition).groupapp;
        return apps == null ? 0 : apps.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return list.get(groupPosition).groupapp.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.app_group_item, null);
        }
        ((TextView) convertView.findViewById(R.id.app_group_tv)).setText(list.get(groupPosition).childname);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ApplicationMessage.AppMessage group = list.get(groupPosition);
        return new UpdateItemAdapter(group.groupapp, context, group.deviceid).getView(childPosition, convertView, parent);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
