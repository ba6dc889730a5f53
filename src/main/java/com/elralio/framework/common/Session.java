/*
 * Persists the logged-in user as a JSON string under the key user in the preferences store named
 * session, and rebuilds a new UserInfo from it on every read. Saving null clears the entry, and
 * getUserInfo treats a null or empty value as no user, returning null.
 */
package com.elralio.framework.common;

import android.text.TextUtils;

import com.elralio.framework.beans.UserInfo;
import com.elralio.framework.core.cache.PreferencesManager;
import com.google.gson.Gson;

/**
 * 登录用户，以json保存
 */
public class Session {
    private static Session instance;

    public static synchronized Session getInstance() {
        if (instance == null) {
            instance = new Session();
        }
        return instance;
    }

    private PreferencesManager pm() {
        return PreferencesManager.getInstance("session");
    }

    public void saveUser(UserInfo info) {
        pm().put("user", info == null ? null : new Gson().toJson(info));
    }

    public UserInfo getUserInfo() {
        String json = pm().get("user");
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, UserInfo.class);
    }

    public String getUserId() {
        UserInfo info = getUserInfo();
        return info == null ? null : info.getUserId();
    }

    public void clear() {
        saveUser(null);
    }
}
