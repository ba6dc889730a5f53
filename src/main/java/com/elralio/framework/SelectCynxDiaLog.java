/*
 * Shows a single wheel of whole numbers from 0 to 40 and, on OK, passes the chosen number as a
 * string to the listener set with setOnCynxSelectListener. Only the first wheel of the shared
 * layout is configured. Both buttons dismiss the dialog; cancel, or a missing listener, reports
 * nothing.
 */
package com.elralio.framework;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elralio.framework.lib.widget.wheel.WheelView;
import com.elralio.meizhuang.R;

/**
 * 选择从业年限(0~40年)
 */
public class SelectCynxDiaLog extends Dialog implements View.OnClickListener {
    private WheelView wv_year;
    private OnCynxSelectListener mListener;

    public SelectCynxDiaLog(Context context) {
        super(context, R.style.DialogStyle_black);
        View view = View.inflate(context, R.layout.dialog_select_wheel, null);
        ((TextView) view.findViewById(R.id.tv_wheel_title)).setText("从业年限");
        wv_year = (WheelView) view.findViewById(R.id.wheel_1);
        wv_year.setMinValue(0);
        wv_year.setMaxValue(40);
        view.findViewById(R.id.btn_wheel_cancel).setOnClickListener(this);
        view.findViewById(R.id.btn_wheel_ok).setOnClickListener(this);
        setContentView(view);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_wheel_ok && mListener != null) {
            // The wheel value is the number itself, so 5 is reported as "5".
            mListener.onSelect(String.valueOf(wv_year.getValue()));
        }
        dismiss();
    }

    public void setOnCynxSelectListener(OnCynxSelectListener listener) {
        mListener = listener;
    }

    public interface OnCynxSelectListener {
        void onSelect(String cynx);
    }
}
