/*
 * Thin wrapper over a private SharedPreferences file chosen by name; getInstance builds a new
 * wrapper on every call.
 */
package com.elralio.framework.core.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.elralio.framework.core.KsfcFramework;

/**
 * 按名称存取的 SharedPreferences
 */
public class PreferencesManager {
    private final SharedPreferences sp;

    private PreferencesManager(String name) {
        sp = KsfcFramework.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static PreferencesManager getInstance(String name) {
        return new PreferencesManager(name);
    }

    public String get(String key) {
        // A missing key returns null.
        return sp.getString(key, null);
    }

    public void put(String key, String value) {
        // commit writes synchronously, so put blocks the calling thread until the value is saved.
        sp.edit().putString(key, value).commit();
    }
}
