/*
 * Static holder for the Application, the FrameworkConfig and a debug flag. init must run before
 * anything calls getContext or getConfig, which return null until then. setDebug works
 * independently of init.
 */
package com.elralio.framework.core;

import android.app.Application;
import android.content.Context;

/**
 * 框架入口: 保存 Application 与配置
 */
public class KsfcFramework {
    private static Application sApp;
    private static FrameworkConfig sConfig;
    private static boolean sDebug;

    public static void init(Application app, FrameworkConfig config) {
        sApp = app;
        sConfig = config;
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static boolean isDebug() {
        return sDebug;
    }

    public static Context getContext() {
        return sApp;
    }

    public static FrameworkConfig getConfig() {
        return sConfig;
    }
}
