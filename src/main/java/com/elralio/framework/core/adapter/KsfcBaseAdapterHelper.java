/*
 * Caches the child views of one list row so repeated binding avoids repeated findViewById
 * searches. get either inflates a new row and tags its root with the helper, or recovers the
 * helper from a reused row's tag. Either way it updates the position. The setters find children by
 * id through the cache.
 */
package com.elralio.framework.core.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elralio.framework.ImageLoaderUtil;

/**
 * 一行的 ViewHolder
 */
public class KsfcBaseAdapterHelper {
    private final SparseArray<View> views = new SparseArray<View>();
    private final View convertView;
    private int position;

    private KsfcBaseAdapterHelper(Context context, ViewGroup parent, int layoutId) {
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // get finds this helper again through the tag when the row view is reused.
        convertView.setTag(this);
    }

    static KsfcBaseAdapterHelper get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        // A non-null convertView must have been created here, because its tag is cast to this
        // class.
        KsfcBaseAdapterHelper helper = convertView == null
                ? new KsfcBaseAdapterHelper(context, parent, layoutId)
                : (KsfcBaseAdapterHelper) convertView.getTag();
        helper.position = position;
        return helper;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        View v = views.get(id);
        if (v == null) {
            v = convertView.findViewById(id);
            // Cached per id; a child that is not found returns null and is searched for again on
            // the next call.
            views.put(id, v);
        }
        return (V) v;
    }

    public View getView() {
        return convertView;
    }

    public int getPosition() {
        return position;
    }

    public void setText(int id, String text) {
        TextView tv = getView(id);
        tv.setText(text);
    }

    public void setVisible(int id, boolean visible) {
        getView(id).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void displayImage(int id, String url) {
        ImageView iv = getView(id);
        // Goes through ImageLoaderUtil, so the first call here also initializes the image loader.
        ImageLoaderUtil.getInstance().displayImage(url, iv);
    }

    public void setOnClickListener(int id, View.OnClickListener listener) {
        getView(id).setOnClickListener(listener);
    }
}
