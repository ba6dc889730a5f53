/*
 * Configures Universal Image Loader on first use and sends display calls through it with shared
 * options. The private constructor initializes the library's global ImageLoader with an LRU memory
 * cache, a disk cache limit and defaultOption. getInstance and getImageLoader both trigger that
 * setup, so call one of them before using ImageLoader directly. The display methods pass straight
 * through to the global loader.
 */
package com.elralio.framework;

import android.content.Context;
import android.widget.ImageView;

import com.elralio.framework.core.KsfcFramework;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 图片加载(Universal Image Loader)，内存和磁盘缓存
 */
public class ImageLoaderUtil {
    private static ImageLoaderUtil instance;

    /**
     * Same caching as defaultOption, but the view is cleared before each load, so a reused
     * ImageView does not keep showing its previous image.
     */
    public static DisplayImageOptions headOption = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).resetViewBeforeLoading(true).build();

    private final DisplayImageOptions defaultOption = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();

    private ImageLoaderUtil() {
        Context ctx = KsfcFramework.getContext();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(ctx)
                .memoryCache(new LruMemoryCache(4 * 1024 * 1024))
                .diskCacheSize(50 * 1024 * 1024)
                .defaultDisplayImageOptions(defaultOption)
                .build();
        ImageLoader.getInstance().init(config);
    }

    public static synchronized ImageLoaderUtil getInstance() {
        if (instance == null) {
            instance = new ImageLoaderUtil();
        }
        return instance;
    }

    public static ImageLoader getImageLoader() {
        // Called only for its side effect: on first use it runs the constructor, so the global
        // loader is initialized before it is returned.
        getInstance();
        return ImageLoader.getInstance();
    }

    public void displayImage(String url, ImageView iv) {
        ImageLoader.getInstance().displayImage(url, iv, defaultOption);
    }

    public void displayImage(String url, ImageView iv, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(url, iv, options);
    }

    /**
     * Displays into iv like displayImage, with the listener receiving the loader's callbacks for
     * this request.
     */
    public void loadImage(String url, ImageView iv, ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(url, iv, defaultOption, listener);
    }
}
