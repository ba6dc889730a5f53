/*
 * Holds request fields and upload file paths in insertion-ordered maps that APIManager reads
 * directly; putting an existing key replaces its value, and null values are skipped when encoding.
 */
package com.elralio.framework.core.api;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数 (按加入顺序) 与上传文件
 */
public class APIParams {
    private final Map<String, Object> params = new LinkedHashMap<String, Object>();
    private final Map<String, String> files = new LinkedHashMap<String, String>();

    public void put(String key, Object value) {
        params.put(key, value);
    }

    public void putFile(String name, String path) {
        files.put(name, path);
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public Map<String, String> getFiles() {
        return files;
    }
}
