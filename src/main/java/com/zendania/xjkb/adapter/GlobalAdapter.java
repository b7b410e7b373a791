/*
 * Gives list adapters a generic base that keeps their items in the public mdatas list. The add and
 * clear methods change that list and then call notifyDataSetChanged so the attached view redraws.
 * Subclasses must supply getView.
 */
package com.zendania.xjkb.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class GlobalAdapter<T> extends BaseAdapter {
    public List<T> mdatas = new ArrayList<T>();

    /**
     * 单条添加
     *
     * @param data
     */
    public void addData(T data) {
        mdatas.add(data);
        notifyDataSetChanged();
    }

    /**
     * 整表添加
     *
     * @param datas
     */
    public void addDatas(List<T> datas) {
        // Passing a null list throws from addAll, and in that case no refresh takes place.
        mdatas.addAll(datas);
        notifyDataSetChanged();
    }

    /**
     * 根据position获取单个条目
     *
     * @param position
     * @return
     */
    public T getData(int position) {
        return mdatas.get(position);
    }

    /**
     * 获取整个集合
     *
     * @param position
     * @return
     */
    public List<T> getDatas(int position) {
        // The position argument is ignored. The method returns mdatas itself, so changes made
        // through the returned list do not trigger a refresh.
        return mdatas;
    }

    /**
     * 清除所有数据
     */
    public void clearAll() {
        mdatas.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mdatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mdatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is just the position, so ids shift whenever items are inserted or removed
        // before it.
        return position;
    }

    @Override
    public abstract View getView(int position, View convertView,
                                 ViewGroup parent);
}
