/*
 * Stores and reads values as strings in the preferences store named "sp". putData converts a value
 * with String.valueOf and passes null through as null.
 */
package com.elralio.framework.utils;

import com.elralio.framework.core.cache.PreferencesManager;

public class SPUtil {

    private static PreferencesManager sp() {
        return PreferencesManager.getInstance("sp");
    }

    public static void putData(String key, Object value) {
        sp().put(key, value == null ? null : String.valueOf(value));
    }

    public static String getString(String key) {
        return sp().get(key);
    }

    public static boolean getBoolean(String key) {
        // parseBoolean is true only for "true", ignoring case, so a missing key reads as false.
        return Boolean.parseBoolean(sp().get(key));
    }
}
