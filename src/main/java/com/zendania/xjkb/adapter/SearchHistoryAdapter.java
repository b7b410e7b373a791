/*
 * Search history list with a clear button whose visibility follows the list. Visibility is set
 * when the adapter is built and again on every notifyDataSetChanged. The filter never narrows the
 * list.
 */
package com.zendania.xjkb.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.zendania.xjkb.R;

import java.util.List;

/**
 * The saved search history, one text row per entry. The clear button shows only while there is
 * history. Its filter offers every entry whatever is typed, so positions stay those of the list.
 */
public class SearchHistoryAdapter extends ComBaseAdapter<String> implements Filterable {
    private TextView delTv;

    public SearchHistoryAdapter(List<String> list, Context context, TextView delTv) {
        super(list, context);
        this.delTv = delTv;
        // The button must be set before the first draw, because nothing has called
        // notifyDataSetChanged yet.
        showDel();
    }

    @Override
    public View createView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.search_history_item, null);
        }
        TextView tv = (TextView) convertView.findViewById(R.id.his_item_tv);
        tv.setText(list.get(position));
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Every data change checks the clear button again. For example, emptying the list and
        // notifying hides it.
        showDel();
    }

    private void showDel() {
        // Needs a non-null list; an empty list hides the button.
        delTv.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // The typed text is ignored and the whole list is returned, so positions stay
                // those of the list.
                results.values = list;
                results.count = list.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Publishing only redraws the rows; the list itself is never swapped.
                notifyDataSetChanged();
            }
        };
    }
}
