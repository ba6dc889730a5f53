/*
 * One tab of BottomBar, built in code: a 24 dp icon with an 8 dp red dot on its top-right corner,
 * above a 12 sp label. setData stores the normal and checked icon resources and colours, and
 * setChecked switches between the two pairs. The dot is hidden at creation and shown or hidden
 * independently of the checked state.
 */
package com.elralio.framework.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** 底部菜单的一项: 图标、文字, 图标右上角的小红点 */
public class BottomBarItem extends LinearLayout {
    private ImageView mIcon;
    private TextView mText;
    private View mPoint;
    /**
     * All four values stay 0 until setData runs.
     */
    private int mIconRes, mCheckedIconRes, mColor, mCheckedColor;

    public BottomBarItem(Context context) {
        this(context, null);
    }

    public BottomBarItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Sizes are dp multiplied by density; at density 3 the 24 dp icon is 72 px.
        float dp = getResources().getDisplayMetrics().density;
        setPadding(0, (int) (5 * dp), 0, (int) (5 * dp));
        FrameLayout frame = new FrameLayout(context);
        mIcon = new ImageView(context);
        frame.addView(mIcon, new FrameLayout.LayoutParams((int) (24 * dp), (int) (24 * dp)));
        mPoint = new View(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(0xffff3333);
        mPoint.setBackgroundDrawable(dot);
        mPoint.setVisibility(GONE);
        // The FrameLayout layers the dot over the icon at its top-right corner.
        frame.addView(mPoint, new FrameLayout.LayoutParams((int) (8 * dp), (int) (8 * dp), Gravity.TOP | Gravity.RIGHT));
        addView(frame);
        mText = new TextView(context);
        mText.setTextSize(12);
        addView(mText);
    }

    /**
     * Package-private, so only classes in this package, such as BottomBar, can configure an item.
     */
    void setData(String text, int iconRes, int checkedIconRes, int color, int checkedColor) {
        mText.setText(text);
        mIconRes = iconRes;
        mCheckedIconRes = checkedIconRes;
        mColor = color;
        mCheckedColor = checkedColor;
        // Every item starts unchecked until BottomBar checks one through setCurrentItem.
        setChecked(false);
    }

    void setChecked(boolean checked) {
        mIcon.setImageResource(checked ? mCheckedIconRes : mIconRes);
        mText.setTextColor(checked ? mCheckedColor : mColor);
    }

    public void showHintPoint() {
        mPoint.setVisibility(VISIBLE);
    }

    public void hideHint() {
        mPoint.setVisibility(GONE);
    }
}
