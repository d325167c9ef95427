/*
 * Adapter for the side letter index that shows one string per row and reuses recycled row views.
 */
package com.midezo.epimapp.page.main.fragment.contact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.midezo.epimapp.R;

import java.util.List;

/**
 * 右侧A-Z字母索引适配器，每行高20dp
 */
public class MySortAdapter extends BaseAdapter {

    private Context context;
    private List<String> sortList;

    /**
     * The list is held by reference and not copied.
     */
    public MySortAdapter(Context context, List<String> sortList) {
        this.context = context;
        this.sortList = sortList;
    }

    @Override
    public int getCount() {
        return sortList.size();
    }

    @Override
    public Object getItem(int position) {
        return sortList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Passing the parent with attachToRoot false keeps item_sort's own layout parameters
            // without adding the view twice.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sort, parent, false);
        }
        TextView tvSort = (TextView) convertView.findViewById(R.id.tv_sort);
        // Each row shows the string as given, with no formatting.
        tvSort.setText(sortList.get(position));
        return convertView;
    }

    /**
     * This swaps the list without refreshing, so callers must call notifyDataSetChanged.
     */
    public void setSortList(List<String> sortList) {
        this.sortList = sortList;
    }
}
