/*
 * Builds a confirmation dialog entirely in code: a white rounded card with an optional bold title,
 * a centered message, a divider and a 44 dp row of up to two equal-width buttons. Builder collects
 * texts and listeners, and create() lays out the views once, so later Builder changes do not
 * affect a dialog already created. A button click calls its listener with BUTTON_NEGATIVE or
 * BUTTON_POSITIVE and then dismisses the dialog.
 */
package com.elralio.framework.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/** 仿 iOS 的确认框: 标题、内容、左右两个按钮 */
public class IOSDialog extends Dialog {

    public IOSDialog(Context context) {
        super(context);
        // The window title bar is removed because any title is drawn inside the content view.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static class Builder {
        /** 所有对话框的按钮文字颜色(资源id), 0 为默认蓝色 */
        private static int sButtonColorRes;
        private Context mContext;
        private String mTitle, mMessage, mNegativeText, mPositiveText;
        private DialogInterface.OnClickListener mNegativeListener, mPositiveListener;

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * Static, so the color applies to every Builder and is read only when create() runs.
         */
        public static void setButtonTextColor(int colorRes) {
            sButtonColorRes = colorRes;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            return this;
        }

        public IOSDialog create() {
            IOSDialog dialog = new IOSDialog(mContext);
            // dp converts design sizes to pixels; e.g. at density 2 the corner radius is 20 px and
            // the card is 540 px wide.
            float dp = mContext.getResources().getDisplayMetrics().density;
            LinearLayout root = new LinearLayout(mContext);
            root.setOrientation(LinearLayout.VERTICAL);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.WHITE);
            bg.setCornerRadius(10 * dp);
            root.setBackgroundDrawable(bg);
            int pad = (int) (16 * dp);
            // The title view is added only for non-empty text, while the message view is added
            // even when the message is empty.
            if (!TextUtils.isEmpty(mTitle)) {
                TextView title = text(mTitle, 17, Color.BLACK);
                title.setTypeface(Typeface.DEFAULT_BOLD);
                title.setPadding(pad, pad, pad, 0);
                root.addView(title);
            }
            TextView msg = text(mMessage, 15, Color.DKGRAY);
            msg.setPadding(pad, pad, pad, pad);
            root.addView(msg);
            // -1 is MATCH_PARENT, so the divider spans the card and is 1 px tall.
            root.addView(line(), new LinearLayout.LayoutParams(-1, 1));
            LinearLayout buttons = new LinearLayout(mContext);
            root.addView(buttons, new LinearLayout.LayoutParams(-1, (int) (44 * dp)));
            // Without a configured resource the button text uses the fixed blue 0xff007aff.
            int color = sButtonColorRes == 0 ? 0xff007aff : mContext.getResources().getColor(sButtonColorRes);
            if (mNegativeText != null) {
                // Buttons get zero width and weight 1, so a single button fills the row and two
                // split it evenly.
                buttons.addView(button(dialog, mNegativeText, color, mNegativeListener, BUTTON_NEGATIVE),
                        new LinearLayout.LayoutParams(0, -1, 1));
            }
            // The vertical divider goes between the buttons only when both exist.
            if (mNegativeText != null && mPositiveText != null) {
                buttons.addView(line(), new LinearLayout.LayoutParams(1, -1));
            }
            if (mPositiveText != null) {
                buttons.addView(button(dialog, mPositiveText, color, mPositiveListener, BUTTON_POSITIVE),
                        new LinearLayout.LayoutParams(0, -1, 1));
            }
            // The card is 270 dp wide, and -2 lets its height wrap the content.
            dialog.setContentView(root, new ViewGroup.LayoutParams((int) (270 * dp), -2));
            // A transparent window background lets the rounded corners show instead of the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            return dialog;
        }

        private TextView text(String s, int sp, int color) {
            TextView tv = new TextView(mContext);
            tv.setText(s);
            tv.setTextSize(sp);
            tv.setTextColor(color);
            tv.setGravity(Gravity.CENTER);
            return tv;
        }

        private View line() {
            View v = new View(mContext);
            v.setBackgroundColor(0xffdddddd);
            return v;
        }

        private TextView button(final IOSDialog dialog, String s, int color,
                final DialogInterface.OnClickListener listener, final int which) {
            TextView tv = text(s, 16, color);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 没有监听时只关闭
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                    // dismiss runs after the listener, so the listener still sees the dialog open.
                    dialog.dismiss();
                }
            });
            return tv;
        }
    }
}
