/*
 * Keeps the raw JSON of four home-screen replies in the home_cache preferences and parses it back
 * on request. Each save overwrites the earlier text under its key, and both hot and new parse as
 * HotVideoResult.
 */
package com.elralio.framework.db.pref;

import android.text.TextUtils;

import com.elralio.framework.beans.BannerResult;
import com.elralio.framework.beans.HotVideoResult;
import com.elralio.framework.beans.IndexCatResult;
import com.elralio.framework.core.cache.PreferencesManager;
import com.google.gson.Gson;

/**
 * 首页数据缓存(原始json)，无网络时使用
 */
public class HomeCache {
    private final PreferencesManager pm = PreferencesManager.getInstance("home_cache");

    public void saveBanner(String json) {
        pm.put("banner", json);
    }

    public void saveHot(String json) {
        pm.put("hot", json);
    }

    public void saveCat(String json) {
        pm.put("cat", json);
    }

    public void saveNew(String json) {
        pm.put("new", json);
    }

    public BannerResult getBannerCache() {
        return parse("banner", BannerResult.class);
    }

    public HotVideoResult getHotCache() {
        return parse("hot", HotVideoResult.class);
    }

    public IndexCatResult getCatCache() {
        return parse("cat", IndexCatResult.class);
    }

    public HotVideoResult getNewCache() {
        return parse("new", HotVideoResult.class);
    }

    /**
     * Returns null when nothing is stored, the text is empty or Gson throws, so callers must
     * handle a missing cache.
     */
    private <T> T parse(String key, Class<T> clazz) {
        String json = pm.get(key);
        if (TextUtils.isEmpty(json)) return null;
        try {
            return new Gson().fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }
}
