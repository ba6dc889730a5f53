/*
 * Shows an order's number, amount and coin count, all passed in through the launch intent, and
 * pays for the order. Tapping the pay button posts the order number and token to the WX_PAY API
 * and shows a progress dialog. onWxPay carries an annotation with the same url and the WXPayBean
 * type. On success it hands the returned app id, partner id and prepay id to WXPayStandIn.pay,
 * whose callback closes the screen once payment completes. onApiCompleted closes the progress
 * dialog.
 */
package com.elralio.framework.ui.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elralio.framework.beans.WXPayBean;
import com.elralio.framework.common.ApiConstant;
import com.elralio.framework.common.BaseActivity;
import com.elralio.framework.core.api.APICallback;
import com.elralio.framework.core.api.APIManager;
import com.elralio.framework.core.api.APIParams;
import com.elralio.framework.core.api.APIResponse;
import com.elralio.framework.widget.TitleBar;
import com.elralio.meizhuang.R;
import com.tencent.mm.wxpay.WXPayStandIn;

/**
 * 订单支付
 */
public class PayActivity extends BaseActivity {
    private String orderNo;

    /**
     * Static launcher. The three strings are read back in onActivityCreate under the same keys.
     */
    public static void goPay(Context context, String orderNo, String money, String curNum) {
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra("orderNo", orderNo);
        intent.putExtra("money", money);
        intent.putExtra("curNum", curNum);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK;
        // without it startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_pay;
    }

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        getTitleBar().setMode(TitleBar.TitleMode.IMG_TEXT_NULL);
        getTitleBar().setCenterShow("支付订单");
        // Kept in a field because onClick sends it with the pay request.
        orderNo = getIntent().getStringExtra("orderNo");
        ((TextView) findViewById(R.id.pay_order_no)).setText(orderNo);
        ((TextView) findViewById(R.id.pay_money)).setText("￥" + getIntent().getStringExtra("money"));
        ((TextView) findViewById(R.id.pay_cur_num)).setText(getIntent().getStringExtra("curNum") + "学习币");
        setViewClick(R.id.pay_wx);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pay_wx) {
            APIParams params = new APIParams();
            params.put("orderNo", orderNo);
            params.put("token", getToken());
            APIManager.getInstance().doPost(ApiConstant.WX_PAY, params, this);
            showProgressDialog();
        }
    }

    // 与 ApiConstant.WX_PAY 相同(它不是常量,注解里不能引用)
    @APICallback(url = "http://api.example/notOpen/pay/wxpay", bean = WXPayBean.class)
    public void onWxPay(APIResponse resp, boolean isSuccess) {
        // The bean is read before isSuccess is checked, so it may be null on failure. Both the
        // bean and its datas are null-checked before use.
        WXPayBean bean = (WXPayBean) resp.getData();
        if (isSuccess && bean != null && bean.getDatas() != null) {
            WXPayBean.WXPayDataBean d = bean.getDatas();
            // The payment outcome arrives later through OnPayResult. Only a completed payment
            // closes the screen; otherwise the user stays and can tap pay again.
            WXPayStandIn.pay(this, d.getAppid(), d.getParenterid(), d.getPrepayid(), new WXPayStandIn.OnPayResult() {
                @Override
                public void onPayResult(boolean paid) {
                    if (paid) {
                        showToast("支付成功");
                        finish();
                    } else {
                        showToast("支付未完成");
                    }
                }
            });
        } else if (TextUtils.isEmpty(resp.getMessage())) {
            showToast("连接服务器超时");
        } else {
            resp.showErrorMsg();
        }
    }

    @Override
    public void onApiCompleted() {
        // Closes the progress dialog opened in onClick.
        disMissDialog();
    }

    @Override
    public void onTitleRightClick() {
    }
}
