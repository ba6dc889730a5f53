// Stand-in for ShareSDK (social sharing service): nothing to connect to, so init and stop do nothing.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    public static void initSDK(Context context) {
    }

    public static void stopSDK(Context context) {
    }
}
