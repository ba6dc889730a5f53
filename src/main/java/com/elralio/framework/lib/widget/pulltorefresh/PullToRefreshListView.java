/*
 * Pull-to-refresh wrapper around a ListView that also receives this view's XML attributes; it
 * judges pull readiness from the visible rows and can place an empty view in the list's slot.
 */
package com.elralio.framework.lib.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView lv = new ListView(context, attrs);
        // The list takes android.R.id.list, so lookups by that id find the inner ListView.
        lv.setId(android.R.id.list);
        return lv;
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView lv = getRefreshableView();
        // Ready at the top when the list has no rows, or when the first item is visible and its
        // top is not above the top padding.
        return lv.getChildCount() == 0
                || lv.getFirstVisiblePosition() == 0 && lv.getChildAt(0).getTop() >= lv.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView lv = getRefreshableView();
        int n = lv.getChildCount();
        // Ready at the bottom when there are no rows, or when the last item is visible and its
        // bottom lies within the bottom padding.
        return n == 0 || lv.getLastVisiblePosition() >= lv.getCount() - 1
                && lv.getChildAt(n - 1).getBottom() <= lv.getHeight() - lv.getPaddingBottom();
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    /** 空视图放到列表的位置上, 列表为空时显示 */
    public void setEmptyView(View emptyView) {
        if (emptyView.getParent() instanceof ViewGroup) {
            ((ViewGroup) emptyView.getParent()).removeView(emptyView);
        }
        emptyView.setClickable(true);
        // Placed right after the list with weight 1, so it takes the list's space when ListView
        // hides the list for an empty adapter.
        addView(emptyView, indexOfChild(getRefreshableView()) + 1,
                new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        getRefreshableView().setEmptyView(emptyView);
    }
}
