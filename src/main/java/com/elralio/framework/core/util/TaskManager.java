/*
 * Runs work either on a shared background pool or on the Android main thread; APIManager uses
 * back() for network calls and foreDelay with 0 ms to return the results.
 */
package com.elralio.framework.core.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 主线程延时任务与后台任务
 */
public class TaskManager {
    /**
     * The cached pool creates threads as needed and reuses idle ones; daemon threads do not keep
     * the process alive.
     */
    private static final ExecutorService POOL = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "TaskManager");
            t.setDaemon(true);
            return t;
        }
    });

    public static void foreDelay(Runnable r, long ms) {
        new Handler(Looper.getMainLooper()).postDelayed(r, ms);
    }

    public static void back(Runnable r) {
        POOL.execute(r);
    }
}
