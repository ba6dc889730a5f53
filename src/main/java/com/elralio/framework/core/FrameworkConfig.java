/*
 * Mutable settings object passed to KsfcFramework.init. The client name, meid, version and push id
 * can only be set here. The need-login listener can also be read back, and it is the only way this
 * class reports that the user must log in again.
 */
package com.elralio.framework.core;

/**
 * 框架配置参数
 */
public class FrameworkConfig {
    private String client_Name;
    private String client_meid;
    private String clientVersion;
    private String pushID;
    private OnNeedLoginListener needLoginListener;

    public void setClient_Name(String client_Name) {
        this.client_Name = client_Name;
    }

    public void setClient_meid(String client_meid) {
        this.client_meid = client_meid;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public void setPushID(String pushID) {
        this.pushID = pushID;
    }

    public void setNeedLoginListener(OnNeedLoginListener listener) {
        this.needLoginListener = listener;
    }

    /**
     * Returns null when no listener was set, so callers check before calling onNeedLogin.
     */
    public OnNeedLoginListener getNeedLoginListener() {
        return needLoginListener;
    }

    /** 用户需要重新登录 */
    public interface OnNeedLoginListener {
        void onNeedLogin();
    }
}
