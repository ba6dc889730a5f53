// Stand-in for WeChat Pay (billing): never charges anything; answers unpaid unless a test calls answerPaid(true).
package com.tencent.mm.wxpay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class WXPayStandIn {
    public interface OnPayResult {
        void onPayResult(boolean paid);
    }

    private static volatile boolean paid;

    // 仅供测试
    public static void answerPaid(boolean answer) {
        paid = answer;
    }

    public static void pay(Context context, String appId, String partnerId, String prepayId, final OnPayResult result) {
        final boolean answer = paid;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                result.onPayResult(answer);
            }
        });
    }
}
