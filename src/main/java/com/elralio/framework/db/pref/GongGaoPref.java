/*
 * Stores one announcement id string under latest_id in the gonggao preferences; it reads as null
 * when nothing was saved.
 */
package com.elralio.framework.db.pref;

import com.elralio.framework.core.cache.PreferencesManager;

/**
 * 最新看过的公告ID
 */
public class GongGaoPref {
    private final PreferencesManager pm = PreferencesManager.getInstance("gonggao");

    public String getLatestID() {
        return pm.get("latest_id");
    }

    public void setLatestID(String id) {
        pm.put("latest_id", id);
    }
}
