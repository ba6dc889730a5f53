/*
 * Shows a one-wheel picker over the labels in SEX and, on OK, passes the selected label to the
 * listener. The wheel works with the indexes 0 and 1, and setDisplayedValues shows the matching
 * label for each. Both buttons dismiss the dialog.
 */
package com.elralio.framework;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elralio.framework.lib.widget.wheel.WheelView;
import com.elralio.meizhuang.R;

/**
 * 选择性别
 */
public class SelectSexDiaLog extends Dialog implements View.OnClickListener {
    /**
     * Array order sets the mapping: index 0 shows the first label and index 1 the second, and the
     * wheel's maximum comes from the array length.
     */
    private static final String[] SEX = {"男", "女"};
    private WheelView wv_sex;
    private OnSexSelectListener mListener;

    public SelectSexDiaLog(Context context) {
        super(context, R.style.DialogStyle_black);
        View view = View.inflate(context, R.layout.dialog_select_wheel, null);
        ((TextView) view.findViewById(R.id.tv_wheel_title)).setText("选择性别");
        wv_sex = (WheelView) view.findViewById(R.id.wheel_1);
        wv_sex.setMinValue(0);
        wv_sex.setMaxValue(SEX.length - 1);
        wv_sex.setDisplayedValues(SEX);
        view.findViewById(R.id.btn_wheel_cancel).setOnClickListener(this);
        view.findViewById(R.id.btn_wheel_ok).setOnClickListener(this);
        setContentView(view);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_wheel_ok && mListener != null) {
            // Reports the label text rather than the wheel index.
            mListener.onSelect(SEX[wv_sex.getValue()]);
        }
        dismiss();
    }

    public void setOnSexSelectListener(OnSexSelectListener listener) {
        mListener = listener;
    }

    public interface OnSexSelectListener {
        void onSelect(String sex);
    }
}
