/*
 * Shows a three-wheel date picker and reports the choice as a yyyy-MM-dd string. Years run from
 * 1950 to the current year, starting at 1990, and months from 1 to 12. Whenever the year or month
 * changes, the day wheel's upper bound is recomputed to match that month's length. OK sends the
 * formatted date to the listener, and either button dismisses the dialog.
 */
package com.elralio.framework;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.elralio.framework.lib.widget.wheel.WheelView;
import com.elralio.meizhuang.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * 选择出生日期(yyyy-MM-dd)
 */
public class SelectBirthdayDialog extends Dialog implements View.OnClickListener, NumberPicker.OnValueChangeListener {
    private WheelView wv_year;
    private WheelView wv_month;
    private WheelView wv_day;
    private OnBirthdaySelectListener mListener;

    public SelectBirthdayDialog(Context context) {
        super(context, R.style.DialogStyle_black);
        View view = View.inflate(context, R.layout.dialog_select_wheel, null);
        ((TextView) view.findViewById(R.id.tv_wheel_title)).setText("出生日期");
        wv_year = (WheelView) view.findViewById(R.id.wheel_1);
        wv_month = (WheelView) view.findViewById(R.id.wheel_2);
        wv_day = (WheelView) view.findViewById(R.id.wheel_3);
        // The layout is shared with the single-wheel dialogs, so the second and third wheels are
        // made visible here.
        wv_month.setVisibility(View.VISIBLE);
        wv_day.setVisibility(View.VISIBLE);
        wv_year.setMinValue(1950);
        wv_year.setMaxValue(Calendar.getInstance().get(Calendar.YEAR));
        wv_year.setValue(1990);
        wv_month.setMinValue(1);
        wv_month.setMaxValue(12);
        wv_day.setMinValue(1);
        wv_year.setOnValueChangedListener(this);
        wv_month.setOnValueChangedListener(this);
        // Sets the day wheel's maximum for the starting values before any scrolling: January 1990
        // gives 31.
        onValueChange(null, 0, 0);
        view.findViewById(R.id.btn_wheel_cancel).setOnClickListener(this);
        view.findViewById(R.id.btn_wheel_ok).setOnClickListener(this);
        setContentView(view);
    }

    // 年或月变了,更新当月天数
    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        Calendar c = Calendar.getInstance();
        // Setting day 1 keeps Calendar from rolling into the next month. Example: year 2000 with
        // month wheel 2 gives Calendar month 1 (February), and getActualMaximum returns 29 because
        // 2000 is a leap year.
        c.set(wv_year.getValue(), wv_month.getValue() - 1, 1);
        wv_day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_wheel_ok && mListener != null) {
            // Locale.US keeps ASCII digits, and %02d pads, so 1990, 3, 7 becomes 1990-03-07.
            mListener.onSelect(String.format(Locale.US, "%d-%02d-%02d",
                    wv_year.getValue(), wv_month.getValue(), wv_day.getValue()));
        }
        dismiss();
    }

    public void setBirthdaySelectListener(OnBirthdaySelectListener listener) {
        mListener = listener;
    }

    public interface OnBirthdaySelectListener {
        void onSelect(String birthday);
    }
}
