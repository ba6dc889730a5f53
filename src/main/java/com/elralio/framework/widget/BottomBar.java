/*
 * Horizontal tab bar that builds equal-width BottomBarItems and checks one at a time. A click on
 * an item checks it through setCurrentItem and then passes its index to the listener. Calling
 * setCurrentItem directly changes the checked state without notifying the listener.
 */
package com.elralio.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/** 底部菜单栏 */
public class BottomBar extends LinearLayout {
    private List<BottomBarItem> mItems = new ArrayList<>();
    /**
     * Defaults are grey and black. Each item copies these colours when it is added, so
     * setTextColor only affects items added after it.
     */
    private int mColor = 0xff999999, mCheckedColor = 0xff000000;
    private OnCheckedChangeListener mListener;

    public BottomBar(Context context) {
        this(context, null);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTextColor(int colorRes, int checkedColorRes) {
        mColor = getResources().getColor(colorRes);
        mCheckedColor = getResources().getColor(checkedColorRes);
    }

    public BottomBarItem addItem(String text, int iconRes, int checkedIconRes) {
        BottomBarItem item = new BottomBarItem(getContext());
        item.setData(text, iconRes, checkedIconRes, mColor, mCheckedColor);
        // Captured when the item is added, and it equals the item's position in mItems because
        // items are only ever appended.
        final int index = mItems.size();
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentItem(index);
                if (mListener != null) {
                    mListener.onChange(index);
                }
            }
        });
        mItems.add(item);
        // Width 0 with weight 1 splits the bar equally among all items.
        addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return item;
    }

    /** 选中某项, 不通知监听 */
    public void setCurrentItem(int index) {
        // An index outside the list leaves every item unchecked.
        for (int i = 0; i < mItems.size(); i++) {
            mItems.get(i).setChecked(i == index);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
    }

    public interface OnCheckedChangeListener {
        void onChange(int index);
    }
}
