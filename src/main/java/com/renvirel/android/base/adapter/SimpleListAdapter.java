package com.renvirel.android.base.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Base for list adapters. Subclasses bind items in getView. pageIndex is the last page loaded:
 * callers send ++pageIndex, so the first request asks for page 1.
 */
public abstract class SimpleListAdapter extends BaseAdapter implements Serializable {
    public transient Context context;
    public List items = new ArrayList();
    public int pageIndex = 0;

    public SimpleListAdapter(Context context) {
        this.context = context;
    }

    public void addItems(List list) {
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void addItem(Object item) {
        items.add(item);
        notifyDataSetChanged();
    }

    /**
     * Empties the list and resets pageIndex, so the next load asks for page 1 again.
     */
    public void clear() {
        items.clear();
        pageIndex = 0;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
