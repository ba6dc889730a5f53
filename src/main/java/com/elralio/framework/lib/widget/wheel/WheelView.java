/*
 * NumberPicker subclass used as a wheel column; it adds nothing beyond the two standard
 * constructors.
 */
package com.elralio.framework.lib.widget.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/** 滚轮选择器 */
public class WheelView extends NumberPicker {

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
