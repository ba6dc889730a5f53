/*
 * Converts dp to px using the app's screen density, adding 0.5 before truncating; for example, 3
 * dp at density 1.5 gives 4.5 + 0.5, which is 5 px.
 */
package com.elralio.framework.utils;

import com.elralio.framework.core.KsfcFramework;

public class WidgetUtil {

    public static int dip2px(float dp) {
        float density = KsfcFramework.getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
