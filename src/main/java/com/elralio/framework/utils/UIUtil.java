/*
 * Sets text on a TextView found by id in an activity, and does nothing when that id is not in the
 * current layout.
 */
package com.elralio.framework.utils;

import android.app.Activity;
import android.widget.TextView;

public class UIUtil {

    public static void setTextView(Activity act, int id, String text) {
        TextView tv = (TextView) act.findViewById(id);
        if (tv != null) {
            tv.setText(text);
        }
    }
}
