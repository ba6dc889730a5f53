/*
 * Records per user whether sharing happened by storing 1 under shared_ plus the user id in the
 * share preferences; any other value reads as false.
 */
package com.elralio.framework.db.pref;

import com.elralio.framework.core.cache.PreferencesManager;

/**
 * 用户是否已分享过
 */
public class ShareCachePref {
    private final PreferencesManager pm = PreferencesManager.getInstance("share");

    public boolean isShared(String userId) {
        return "1".equals(pm.get("shared_" + userId));
    }

    public void putShareFlag(String userId) {
        pm.put("shared_" + userId, "1");
    }
}
