/*
 * Pull-to-refresh wrapper around a ScrollView; children declared inside it in a layout are moved
 * into the ScrollView.
 */
package com.elralio.framework.lib.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        ScrollView sv = new ScrollView(context, attrs);
        // NO_ID keeps the inner ScrollView from carrying the id it read from the passed
        // attributes.
        sv.setId(View.NO_ID);
        return sv;
    }

    /** 布局里写在本控件中的子视图放进 ScrollView */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        ScrollView sv = getRefreshableView();
        // Before the scroll view exists, children are added to this layout directly.
        if (sv == null) {
            super.addView(child, index, params);
        } else {
            sv.addView(child, index, params);
        }
    }

    @Override
    protected boolean isReadyForPullStart() {
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ScrollView sv = getRefreshableView();
        View child = sv.getChildAt(0);
        // At the bottom once scrollY reaches the child height minus the view height; e.g. 1500 px
        // of content in a 1000 px view needs scrollY 500. Having no child counts as ready.
        return child == null || sv.getScrollY() >= child.getHeight() - sv.getHeight();
    }
}
