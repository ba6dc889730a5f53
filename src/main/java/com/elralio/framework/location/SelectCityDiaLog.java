/*
 * Dialog with three linked wheels for province, city and district, filled from city.txt in assets.
 * The constructor reads the file into a province to city to districts map, fills the province
 * wheel, then calls onValueChange once to fill the city and district wheels for the first
 * province. Changing the province or city refills the wheels below it, and OK reports the three
 * selected names to the listener before closing.
 */
package com.elralio.framework.location;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.elralio.framework.lib.widget.wheel.WheelView;
import com.elralio.meizhuang.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 选择省市区,数据在 assets/city.txt(每行: 省 市 区 区...)
 */
public class SelectCityDiaLog extends Dialog implements View.OnClickListener, NumberPicker.OnValueChangeListener {
    /**
     * Insertion-ordered, so the wheels list provinces and cities in file order.
     */
    private Map<String, Map<String, String[]>> mData = new LinkedHashMap<>();
    private String[] mProvinces;
    private String[] mCities;
    private String[] mDistricts;
    private WheelView mViewProvince;
    private WheelView mViewCity;
    private WheelView mViewDistrict;
    private OnCitySelectListener mListener;

    public SelectCityDiaLog(Context context) {
        super(context, R.style.DialogStyle_black);
        readData(context);
        View view = View.inflate(context, R.layout.dialog_select_wheel, null);
        ((TextView) view.findViewById(R.id.tv_wheel_title)).setText("选择城市");
        mViewProvince = (WheelView) view.findViewById(R.id.wheel_1);
        mViewCity = (WheelView) view.findViewById(R.id.wheel_2);
        mViewDistrict = (WheelView) view.findViewById(R.id.wheel_3);
        mViewCity.setVisibility(View.VISIBLE);
        mViewDistrict.setVisibility(View.VISIBLE);
        mProvinces = mData.keySet().toArray(new String[0]);
        fill(mViewProvince, mProvinces);
        mViewProvince.setOnValueChangedListener(this);
        mViewCity.setOnValueChangedListener(this);
        onValueChange(mViewProvince, 0, 0);
        view.findViewById(R.id.btn_wheel_cancel).setOnClickListener(this);
        view.findViewById(R.id.btn_wheel_ok).setOnClickListener(this);
        setContentView(view);
    }

    private void readData(Context context) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("city.txt"), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are split on runs of whitespace, and lines with fewer than three fields
                // are skipped; a repeated province and city pair replaces the earlier district
                // list. E.g. "A B C D" maps A to B with districts C and D.
                String[] s = line.trim().split("\\s+");
                if (s.length < 3) {
                    continue;
                }
                Map<String, String[]> cities = mData.get(s[0]);
                if (cities == null) {
                    cities = new LinkedHashMap<>();
                    mData.put(s[0], cities);
                }
                cities.put(s[1], Arrays.copyOfRange(s, 2, s.length));
            }
            reader.close();
        } catch (IOException e) {
            // A read failure is printed and keeps whatever was read before it.
            e.printStackTrace();
        }
    }

    // 省变了刷新市和区,市变了刷新区
    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // The city wheel is refilled only on a province change, and before the district lookup, so
        // mCities always matches the shown province.
        Map<String, String[]> cities = mData.get(mProvinces[mViewProvince.getValue()]);
        if (picker == mViewProvince) {
            mCities = cities.keySet().toArray(new String[0]);
            fill(mViewCity, mCities);
        }
        mDistricts = cities.get(mCities[mViewCity.getValue()]);
        fill(mViewDistrict, mDistricts);
    }

    private static void fill(WheelView wheel, String[] values) {
        // Clearing the displayed values first keeps the old array from being indexed past its end
        // when the new range is larger; the selection then resets to the first entry.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(values.length - 1);
        wheel.setDisplayedValues(values);
        wheel.setValue(0);
    }

    @Override
    public void onClick(View v) {
        // Only the OK button notifies the listener; any click, cancel included, closes the dialog.
        if (v.getId() == R.id.btn_wheel_ok && mListener != null) {
            mListener.onSelect(mProvinces[mViewProvince.getValue()], mCities[mViewCity.getValue()],
                    mDistricts[mViewDistrict.getValue()]);
        }
        dismiss();
    }

    public void setOnCitySelectListener(OnCitySelectListener listener) {
        mListener = listener;
    }

    public interface OnCitySelectListener {
        void onSelect(String provice, String city, String district);
    }
}
