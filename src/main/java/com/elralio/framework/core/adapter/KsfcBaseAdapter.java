/*
 * Generic list adapter over its own private list of items. getView reuses or creates a row holder
 * through KsfcBaseAdapterHelper and calls the subclass's convert to bind the item at that
 * position. replaceAll, addAll and clear change the list and then notify the view.
 */
package com.elralio.framework.core.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用列表适配器, 子类在 convert 中绑定一行
 */
public abstract class KsfcBaseAdapter<T> extends BaseAdapter {
    private final Context context;
    private final int layoutId;
    private final List<T> data;

    public KsfcBaseAdapter(Context context, int layoutId, List<T> data) {
        this.context = context;
        this.layoutId = layoutId;
        // Copies the given list, so later changes to the caller's list do not alter the adapter;
        // null becomes an empty list.
        this.data = data == null ? new ArrayList<T>() : new ArrayList<T>(data);
    }

    protected abstract void convert(KsfcBaseAdapterHelper helper, T item);

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not stay with an item when items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        KsfcBaseAdapterHelper helper = KsfcBaseAdapterHelper.get(context, convertView, parent, layoutId, position);
        convert(helper, getItem(position));
        return helper.getView();
    }

    public void replaceAll(List<T> list) {
        // The copy comes first because list may be the object returned by getDataList; clearing
        // data would otherwise empty it before addAll.
        List<T> copy = list == null ? new ArrayList<T>() : new ArrayList<T>(list);
        data.clear();
        data.addAll(copy);
        notifyDataSetChanged();
    }

    public void addAll(List<T> list) {
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the live list; after changing it directly, call notifyDataSetChanged.
     */
    public List<T> getDataList() {
        return data;
    }
}
