/*
 * Static helpers for the app's version code, network state, and formatting millisecond timestamps
 * as local date and time strings.
 */
package com.elralio.framework.utils;

import android.content.Context;

import com.elralio.framework.core.KsfcFramework;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonUtils {

    /**
     * Returns 0 when the package lookup fails.
     */
    public static int getVersionCode() {
        Context ctx = KsfcFramework.getContext();
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static boolean isNetWorkConnecteds(Context context) {
        return NetUtil.isConnected(context);
    }

    // ms: 毫秒字符串
    public static boolean isToday(String ms) {
        // Compares the yyyy-MM-dd strings of both times in the default time zone. A non-numeric or
        // null ms string gives false because parseLong throws NumberFormatException.
        try {
            return getSYSDateStr(Long.parseLong(ms)).equals(getSYSDateStr(System.currentTimeMillis()));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static String getFormatTime(long ms) {
        return format("yyyy-MM-dd HH:mm", ms);
    }

    public static String getSYSDateHourStr(long ms) {
        return format("HH:mm", ms);
    }

    public static String getSYSDateStr(long ms) {
        return format("yyyy-MM-dd", ms);
    }

    private static String format(String pattern, long ms) {
        // A new SimpleDateFormat is made on each call, so no formatter state is shared between
        // threads. The default locale and time zone apply.
        return new SimpleDateFormat(pattern).format(new Date(ms));
    }
}
