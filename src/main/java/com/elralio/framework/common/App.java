/*
 * Application subclass that publishes itself through static fields and sets up the framework
 * before any screen runs. onCreate stores the instance, sets the dialog button color, configures
 * KsfcFramework and the token URL, and then obtains the ImageLoaderUtil instance. As the
 * framework's need-login listener, it finishes the current screen, clears the session and opens
 * login with that screen's intent. wantToActivity is a shared slot that BaseActivity fills before
 * sending the user to log in and clears when the last activity is destroyed.
 */
package com.elralio.framework.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.elralio.framework.APPManager;
import com.elralio.framework.ImageLoaderUtil;
import com.elralio.framework.core.FrameworkConfig;
import com.elralio.framework.core.KsfcFramework;
import com.elralio.framework.core.api.APIManager;
import com.elralio.framework.lib.dialog.IOSDialog;
import com.elralio.framework.ui.login.LoginActivity;
import com.elralio.framework.utils.RndLog;
import com.elralio.framework.utils.update.DownUpdateManager;
import com.elralio.meizhuang.R;

public class App extends Application implements FrameworkConfig.OnNeedLoginListener {
    /**
     * Set in onCreate, so static code that reads it earlier sees null.
     */
    public static Context applicationContext;
    // login user name
    public final String PREF_USERNAME = "username";

    // 是否需要升级
    public boolean upgrade = false;

    /**
     * 当前用户昵称
     */
    public static String currentUserNick = "";

    private boolean isDownload;

    /**
     * getApp returns this field, which stays null until onCreate assigns it.
     */
    private static App app;
    public DownUpdateManager mUpdateManager;

    //判断程序是否在后台
    public boolean beforbk = false;

    /**
     * BaseActivity.isLogin(Class) sets this when login is required, and BaseActivity.onDestroy
     * resets it to null once the activity stack is empty.
     */
    private Class wantToActivity;

    public Class getWantToActivity() {
        return wantToActivity;
    }

    public void setWantToActivity(Class wantToActivity) {
        this.wantToActivity = wantToActivity;
    }

    public static App getApp() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = this;
        app = this;
        IOSDialog.Builder.setButtonTextColor(R.color.main_style_color);
        // 初始化框架
        initKsfcFramework();
        ImageLoaderUtil.getInstance();
    }

    public boolean isDownload() {
        return isDownload;
    }

    public void setDownload(boolean isDownload) {
        this.isDownload = isDownload;
    }

    /**
     * 初始化框架
     */
    private void initKsfcFramework() {
        // 初始化配置参数
        FrameworkConfig config = new FrameworkConfig();
        KsfcFramework.init(this, config);
        KsfcFramework.setDebug(true);// 发布版本请设置为false.


        config.setClient_Name("android");
        config.setClient_meid(APPManager.getInstance().getIMEI());
        config.setClientVersion(APPManager.getInstance().getAppVersion());
        config.setPushID(JPushInterface.getRegistrationID(this));
        // 设置用户需要重新登录监听
        config.setNeedLoginListener(this);
        // Points APIManager at the GET_TOKEN URL from ApiConstant.
        APIManager.getInstance().setTokenUrl(ApiConstant.GET_TOKEN);
    }

    @Override
    public void onNeedLogin() {
        RndLog.d("APP", "需要重新登录..");
        Activity activity = APPManager.getInstance().currentActivity();

        // intent stays null when no activity is current, and reLogin receives it either way.
        Intent intent = null;
        if (activity != null) {
            RndLog.d("APP", "销毁当前页面..");
            intent = activity.getIntent();
            activity.finish();
        }

        Session.getInstance().clear();
        LoginActivity.reLogin(this, intent);
    }
    /**
     * Runs exactly the same steps as onNeedLogin, as a separate public entry point.
     */
    public void onReLogin() {
        RndLog.d("APP", "需要重新登录..");
        Activity activity = APPManager.getInstance().currentActivity();

        Intent intent = null;
        if (activity != null) {
            RndLog.d("APP", "销毁当前页面..");
            intent = activity.getIntent();
            activity.finish();
        }

        Session.getInstance().clear();
        LoginActivity.reLogin(this, intent);
    }
}
