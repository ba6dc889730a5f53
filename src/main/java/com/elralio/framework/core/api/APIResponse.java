/*
 * Immutable result of one request, built by APIManager and handed to callbacks: status code,
 * message, parsed bean, raw json and the params that were sent. A null message is stored as empty,
 * so showErrorMsg shows a toast only when the server sent text.
 */
package com.elralio.framework.core.api;

import android.text.TextUtils;
import android.widget.Toast;

import com.elralio.framework.core.KsfcFramework;

/**
 * 接口返回: code 1000 为成功, -1 为连接失败或无法解析
 */
public class APIResponse {
    private final int code;
    private final String message;
    private final Object data;
    private final String json;
    private final APIParams request;

    APIResponse(int code, String message, Object data, String json, APIParams request) {
        this.code = code;
        this.message = message == null ? "" : message;
        this.data = data;
        this.json = json;
        this.request = request;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }

    public String getJson() {
        return json;
    }

    public APIParams getRequest() {
        return request;
    }

    /**
     * Only code 1000 counts as success; -1 and every other code are failures.
     */
    public boolean isSuccess() {
        return code == 1000;
    }

    public void showErrorMsg() {
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(KsfcFramework.getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }
}
