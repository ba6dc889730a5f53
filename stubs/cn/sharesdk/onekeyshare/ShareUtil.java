// Stand-in for ShareSDK's one-key share helper: shows the platform dialog, which reports back to the listener.
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.onekeyshare.sharesdk.SharePopupDialog;

public class ShareUtil {
    public static void sharesdkCustom(Context context, String title, String text, String imageUrl, String url,
                                      SharePopupDialog.RespanseActionListener listener) {
        new SharePopupDialog(context, listener).show();
    }
}
