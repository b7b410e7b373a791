/*
 * Expandable list of app groups over AppMessage entries. Group rows take their label from
 * groupName, and each child row is drawn by a new AppChildListAdapter over that group's groupapp
 * list. UpdateAppExAdapter reuses the shared list and context and overrides the group label and
 * the child rows.
 */
package com.zendania.xjkb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.zendania.xjkb.R;
import com.zendania.xjkb.bean.ApplicationMessage;

import java.util.List;

/**
 * App groups: each group shows its groupname, its children are the group's apps (groupapp), one
 * AppChildListAdapter row each.
 */
public class ApplicationExAdapter extends BaseExpandableListAdapter {
    /**
     * Protected so that UpdateAppExAdapter can read the same groups.
     */
    protected List<ApplicationMessage.AppMessage> list;
    protected Context context;

    public ApplicationExAdapter(List<ApplicationMessage.AppMessage> list, Context context) {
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
        // A group whose groupapp is null shows as having no children.
        return apps == null ? 0 : apps.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Has no null check. The list only asks for positions below getChildrenCount.
        return list.get(groupPosition).groupapp.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are only positions, which is why hasStableIds returns false.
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
        ((TextView) convertView.findViewById(R.id.app_group_tv)).setText(groupName(list.get(groupPosition)));
        return convertView;
    }

    /**
     * The hook UpdateAppExAdapter overrides to show childname instead.
     */
    protected String groupName(ApplicationMessage.AppMessage group) {
        return group.groupname;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A throwaway AppChildListAdapter is built for each child row, and only its getView is
        // used, with the row's convertView passed through.
        return new AppChildListAdapter(list.get(groupPosition).groupapp, context).getView(childPosition, convertView, parent);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
