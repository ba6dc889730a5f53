/*
 * Sets HTML-rendered text on a TextView, showing empty text for a null string.
 */
package com.elralio.framework.utils;

import android.text.Html;
import android.widget.TextView;

public class HtmlHelper {

    public static void setHtml(TextView tv, String html) {
        tv.setText(html == null ? "" : Html.fromHtml(html));
    }
}
