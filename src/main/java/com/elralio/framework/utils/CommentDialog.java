/*
 * Builds a fixed-width confirm dialog in code: a centred message, a horizontal divider, then
 * cancel and OK buttons split by a vertical line. Both buttons share one click handler, which
 * always dismisses the dialog and calls the OnClicks listener first, but only for OK. The setters
 * change the text, colours and visibility of views created in the constructor, so they work any
 * time after construction.
 */
package com.elralio.framework.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elralio.meizhuang.R;

/**
 * 提示框：内容 + 取消/确定
 */
public class CommentDialog extends Dialog implements View.OnClickListener {
    private TextView tvContent, tvCancle, tvOk;
    /**
     * Vertical divider between the two buttons, toggled by setLinearLiesVisible.
     */
    private View line;
    private OnClicks onClicks;

    /**
     * Called only when OK is tapped, with the OK view, just before the dialog dismisses.
     */
    public interface OnClicks {
        void onClicks(View okView);
    }

    public CommentDialog(Context context) {
        super(context, R.style.DialogStyle_black);
        // Sizes below are in dp and converted with the screen density. For example, at density 2
        // the 20 dp padding becomes 40 px and the dialog becomes 560 px wide.
        float d = context.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        tvContent = new TextView(context);
        tvContent.setGravity(Gravity.CENTER);
        tvContent.setTextColor(Color.BLACK);
        tvContent.setTextSize(16);
        int p = (int) (20 * d);
        tvContent.setPadding(p, p, p, p);
        root.addView(tvContent);
        View hLine = new View(context);
        hLine.setBackgroundColor(0xFFDDDDDD);
        // -1 is MATCH_PARENT, giving a 1 px full-width line under the message.
        root.addView(hLine, new LinearLayout.LayoutParams(-1, 1));
        LinearLayout buttons = new LinearLayout(context);
        tvCancle = button(context, "取消");
        line = new View(context);
        line.setBackgroundColor(0xFFDDDDDD);
        tvOk = button(context, "确定");
        int h = (int) (45 * d);
        // Width 0 with weight 1 gives each button half of the row width left after the 1 px
        // divider.
        buttons.addView(tvCancle, new LinearLayout.LayoutParams(0, h, 1));
        buttons.addView(line, new LinearLayout.LayoutParams(1, h));
        buttons.addView(tvOk, new LinearLayout.LayoutParams(0, h, 1));
        root.addView(buttons);
        // -2 is WRAP_CONTENT, so the height follows the message length while the width stays at
        // 280 dp.
        setContentView(root, new ViewGroup.LayoutParams((int) (280 * d), -2));
    }

    private TextView button(Context context, String text) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(16);
        tv.setTextColor(Color.BLACK);
        tv.setText(text);
        // Both buttons are routed to this dialog's onClick, which tells them apart by object
        // identity.
        tv.setOnClickListener(this);
        return tv;
    }

    @Override
    public void onClick(View v) {
        // Any button, cancel included, dismisses the dialog. The listener runs before dismiss.
        if (v == tvOk && onClicks != null) {
            onClicks.onClicks(v);
        }
        dismiss();
    }

    public void setContent(String content) {
        tvContent.setText(content);
    }

    public void setOkText(String text) {
        tvOk.setText(text);
    }

    public void setCancle(String text) {
        tvCancle.setText(text);
    }

    // color: "#RRGGBB"，为空时用颜色资源colorRes
    public void setOkColor(String color, int colorRes) {
        setColor(tvOk, color, colorRes);
    }

    public void setCancleTextColor(String color, int colorRes) {
        setColor(tvCancle, color, colorRes);
    }

    /**
     * A non-empty colour string takes precedence, and Color.parseColor throws
     * IllegalArgumentException on a malformed one. An empty string together with colorRes 0 leaves
     * the colour unchanged.
     */
    private void setColor(TextView tv, String color, int colorRes) {
        if (!TextUtils.isEmpty(color)) {
            tv.setTextColor(Color.parseColor(color));
        } else if (colorRes != 0) {
            tv.setTextColor(getContext().getResources().getColor(colorRes));
        }
    }

    public void setCancleVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the weighted OK button then fills the row apart from the
        // divider.
        tvCancle.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setLinearLiesVisible(boolean visible) {
        line.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setOnClicks(OnClicks onClicks) {
        this.onClicks = onClicks;
    }
}
