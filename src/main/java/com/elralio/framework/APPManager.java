/*
 * Keeps a process-wide stack of open activities and reads device and app identifiers through the
 * framework's application context. Callers push each activity with addActivity and remove it with
 * removeActivity, so currentActivity returns the one added most recently. exit finishes every
 * tracked activity and empties the stack. getIMEI and getAppVersion need KsfcFramework.init to
 * have stored the Application first.
 */
package com.elralio.framework;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.elralio.framework.core.KsfcFramework;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Activity栈与设备信息
 */
public class APPManager {
    private static APPManager instance;
    /**
     * Ordered by insertion, so the last element counts as the current activity; getActivityStack
     * hands out this same instance, and changes made outside alter it.
     */
    private final Stack<Activity> activityStack = new Stack<Activity>();

    public static synchronized APPManager getInstance() {
        if (instance == null) {
            instance = new APPManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    public Activity currentActivity() {
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }

    public Stack<Activity> getActivityStack() {
        return activityStack;
    }

    public void exit() {
        // Iterating a copy keeps the loop valid even if removeActivity runs on the stack while an
        // activity finishes.
        for (Activity a : new ArrayList<Activity>(activityStack)) {
            a.finish();
        }
        activityStack.clear();
    }

    public String getIMEI() {
        Context ctx = KsfcFramework.getContext();
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            id = tm.getDeviceId();
        } catch (SecurityException e) {
            // 无权限读取
        }
        // The Android ID is used when the telephony id is null or empty, including when the
        // permission check threw.
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id;
    }

    public String getAppVersion() {
        Context ctx = KsfcFramework.getContext();
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
