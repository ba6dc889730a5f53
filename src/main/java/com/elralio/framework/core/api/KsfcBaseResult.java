/*
 * Gson target for the code and message fields shared by replies; APIManager reads the status only
 * from beans that extend it.
 */
package com.elralio.framework.core.api;

/**
 * 接口返回的基本结构
 */
public class KsfcBaseResult {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
