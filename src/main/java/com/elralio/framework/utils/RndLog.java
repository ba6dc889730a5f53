/*
 * Logging wrappers that forward to android.util.Log only while KsfcFramework.isDebug() is true;
 * callers still build the message string either way.
 */
package com.elralio.framework.utils;

import android.util.Log;

import com.elralio.framework.core.KsfcFramework;

/**
 * 调试时才输出的日志
 */
public class RndLog {

    public static void d(String tag, String msg) {
        if (KsfcFramework.isDebug()) Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (KsfcFramework.isDebug()) Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (KsfcFramework.isDebug()) Log.e(tag, msg);
    }
}
