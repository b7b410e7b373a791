package com.zendania.xjkb.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendania.xjkb.R;

import java.util.List;

/**
 * One text row per entry; the entry equal to the current text (the label chip's text, which ends
 * in a space) is coloured as chosen.
 */
public class TextAdapter extends ComBaseAdapter<String> {
    private String current;

    public TextAdapter(List<String> list, Context context, String current) {
        super(list, context);
        this.current = current;
    }

    @Override
    public View createView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.text_item_layout, null);
        }
        TextView tv = (TextView) convertView.findViewById(R.id.text_item_tv);
        tv.setText(list.get(position));
        boolean chosen = current != null && list.get(position).equals(current.trim());
        tv.setTextColor(context.getResources().getColor(chosen ? R.color.appstore_chosen : R.color.appstore_text));
        return convertView;
    }
}
