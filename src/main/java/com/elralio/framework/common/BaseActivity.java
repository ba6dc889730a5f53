/*
 * Base for the app's screens that fixes one setup order and shares helpers for dialogs, toasts,
 * login checks and list paging. The final onCreate registers with APPManager and EventBus, removes
 * the title, sets the layout, configures an optional title bar, and calls onActivityCreate. Only
 * after that does it register a connectivity receiver and set the hint. onDestroy undoes those
 * registrations. The login helpers read Session and open LoginActivity when no user is stored.
 */
package com.elralio.framework.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.elralio.framework.APPManager;
import com.elralio.framework.beans.UserInfo;
import com.elralio.framework.core.KsfcFramework;
import com.elralio.framework.core.cache.PreferencesManager;
import com.elralio.framework.lib.dialog.ProgressHUD;
import com.elralio.framework.lib.widget.pulltorefresh.PullToRefreshListView;
import com.elralio.framework.ui.login.LoginActivity;
import com.elralio.framework.utils.CommentDialog;
import com.elralio.framework.utils.NetUtil;
import com.elralio.framework.widget.EmptyView;
import com.elralio.framework.widget.TitleBar;
import com.elralio.meizhuang.R;

import java.util.List;
import java.util.Stack;

import org.simple.eventbus.EventBus;

/**
 * 业务Activity基类
 *
 */
public abstract class BaseActivity extends FragmentActivity implements TitleBar.OnTitleActionListener,
        View.OnClickListener {

    /**
     * Set to this activity in onCreate; null before then.
     */
    public Context mContext;

    /**
     * Called after the layout and title bar are in place, so views can be looked up here, but
     * before the network receiver is registered.
     */
    protected abstract void onActivityCreate(Bundle savedInstanceState);

    /**
     * Returning 0 skips setContentView; then no title bar is found and getTitleBar throws.
     */
    protected abstract int getLayoutID();

    public abstract void onApiCompleted();

    /**
     * setSelecton moves the list only when pageSize is above 10, so the default of 10 leaves it
     * alone.
     */
    public int pageSize = 10;
    public int pageNo = 1;

    /**
     * Declared final so every subclass keeps this order. requestWindowFeature must run before
     * setContentView, or Android throws.
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        APPManager.getInstance().addActivity(this);

        EventBus.getDefault().register(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getLayoutID() != 0) {
            setContentView(getLayoutID());
        }
        loadTitle();


        onActivityCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        // Paired with unregisterReceiver in onDestroy. Android throws IllegalArgumentException
        // when unregistering a receiver that was never registered.
        registerReceiver(networkReceiver, filter);
        // Sets the hint from NetUtil right away instead of waiting for the first connectivity
        // broadcast.
        if (titleBar != null)
            if (NetUtil.isConnected(this)) {
                titleBar.hideHint();
            } else
                titleBar.showHint();
    }

    /**
     * Undoes the onCreate registrations. Once APPManager holds no activities, the pending
     * wantToActivity is cleared so it does not outlive the app's screens.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        APPManager.getInstance().removeActivity(this);
        unregisterReceiver(networkReceiver);
        Stack<Activity> stack = APPManager.getInstance().getActivityStack();
        if (stack == null || stack.size() == 0) {
            App.getApp().setWantToActivity(null);
        }
        ShareSDK.stopSDK(mContext);
        super.onDestroy();
    }

    public void showToast(String content) {
        Toast.makeText(KsfcFramework.getContext(), content, Toast.LENGTH_SHORT).show();
    }

    public void showToastLong(String content) {
        Toast.makeText(KsfcFramework.getContext(), content, Toast.LENGTH_LONG).show();
    }

    /**
     * Null when the layout has no R.id.titlebar view. Every use checks for that except
     * getTitleBar, which throws instead.
     */
    private TitleBar titleBar;

    private void loadTitle() {
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        //可以不配置title
        if (titleBar != null) {
            titleBar.setActionListener(this);
            // These defaults apply to every screen; a subclass can replace them in
            // onActivityCreate, which runs afterwards.
            titleBar.setMode(TitleBar.TitleMode.IMG_TEXT_NULL);//默认不显示左边和右边
            titleBar.setTitleBackgroundRes(R.color.common_title);
            titleBar.setLeftShow(R.drawable.jiantou_left);
            titleBar.setTitleTextColor(getResources().getColor(R.color.black));
        }
    }

    public TitleBar getTitleBar() {
        if (titleBar == null)
            throw new RuntimeException("布局文件中没导入标题");
        return titleBar;
    }

    // 标题栏中间的回调方法
    public void onTitleCenterClick() {
    }

    // 标题栏左侧按钮的回调方法
    public void onTitleLeftClick() {
        finish();
    }

    /**
     * Returns null and attaches nothing when the id is not found in the current layout.
     */
    public View setViewClick(int id, View.OnClickListener listener) {
        View view = findViewById(id);

        if (view != null) {
            view.setOnClickListener(listener);
        }

        return view;
    }

    public View setViewClick(int id) {
        return setViewClick(id, this);
    }

    public void startActivity(Class<? extends BaseActivity> clazz) {
        startActivity(new Intent(this, clazz));
    }

    ProgressHUD pDialog;

    public void showProgressDialog() {
        showProgressDialog("加载中...");
    }

    /**
     * Dismisses a dialog that is already showing before building a new one. A null or empty msg
     * hides the message view; otherwise msg is shown. Back can cancel the dialog but a touch
     * outside cannot, and the background dims to 0.2.
     */
    public void showProgressDialog(String msg) {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
            pDialog = null;
        }
        pDialog = new ProgressHUD(this);
        pDialog.setTitle("");
        View v;
        if (msg == null || msg.length() == 0) {
            v = pDialog.findViewById(R.id.message);
            v.setVisibility(View.GONE);
        } else {
            TextView txt = (TextView) pDialog.findViewById(R.id.message);
            txt.setText(msg);
        }
        pDialog.setCancelable(true);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        WindowManager.LayoutParams lp = pDialog.getWindow().getAttributes();
        lp.dimAmount = 0.2f;

        pDialog.getWindow().setAttributes(lp);
        pDialog.show();
    }

    public void disMissDialog() {
        // Any exception from dismiss is printed and swallowed.
        try {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
                pDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when some view has focus, because that view's window token is
        // needed.
        if (imm.isActive()) {
            if (getCurrentFocus() != null)
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Shared by all activities and overwritten by each receiver: "0" when neither mobile nor Wi-Fi
     * is connected, "1" when only mobile is, and "2" when Wi-Fi is.
     */
    public static String NETWORKTYPE = "0";

    /**
     * 网络改变监听
     */
    BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {


            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobNetInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNetInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // The three checks run in order, and later ones override earlier ones. With neither
            // network the result is "0". With Wi-Fi connected it is "2" and the third check is
            // skipped. With mobile only, the second check first sets "2" and the third changes it
            // to "1".
            if ((mobNetInfo == null || !mobNetInfo.isConnected()) && !wifiNetInfo.isConnected()) {
                if (titleBar != null) {
                    titleBar.showHint();
                }
                NETWORKTYPE = "0";
                // 未连接网络

            }
            if ((mobNetInfo != null && mobNetInfo.isConnected()) || wifiNetInfo.isConnected()) {
                if (titleBar != null) {
                    titleBar.hideHint();
                }
                NETWORKTYPE = "2";
                // 连接到网路
            }
            if (mobNetInfo != null && mobNetInfo.isConnected() && !wifiNetInfo.isConnected()) {
                // 使用的手机网络

                if (titleBar != null) {
                    titleBar.hideHint();
                }
                NETWORKTYPE = "1";
            }
            // Both events are posted on every broadcast, even when the state is unchanged: an
            // empty string under "network_change", and NETWORKTYPE under NETWORK_TYPE.
            EventBus.getDefault().post("", "network_change");
            EventBus.getDefault().post(NETWORKTYPE, NETWORK_TYPE);
        }
    };

    public static final String NETWORK_TYPE = "NETWORK_TYPE";

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Reads key "token" from the preferences store named "token".
     */
    public String getToken() {
        return PreferencesManager.getInstance("token").get("token");
    }

    /**
     * Returns false and opens LoginActivity when Session has no user, so callers should stop their
     * action on false.
     */
    public boolean isLogin() {
        boolean flag = true;
        UserInfo user = Session.getInstance().getUserInfo();
        if (user == null) {
            flag = false;
            LoginActivity.login(mContext);
        }
        return flag;
    }

    /**
     * Same check, but it also stores clazz in App.wantToActivity before opening login; onDestroy
     * clears it once no activities remain.
     */
    public boolean isLogin(Class clazz) {
        boolean flag = true;
        UserInfo user = Session.getInstance().getUserInfo();
        if (user == null) {
            flag = false;
            App.getApp().setWantToActivity(clazz);
            LoginActivity.login(mContext);
        }
        return flag;
    }

    public UserInfo getUserInfo() {
        return Session.getInstance().getUserInfo();
    }

    /**
     * Runs only when pageSize is above 10 and both arguments are non-null. It selects the start of
     * the last group of ten: 25 items select index 20 (25 - 25 % 10), and 30 items also select 20
     * (30 - 10).
     */
    public <T> void setSelecton(PullToRefreshListView lv, List<T> list) {
        if (pageSize > 10 && list != null && lv != null) {
            if (list.size() % 10 == 0) {
                lv.getRefreshableView().setSelection(list.size() - 10);
            } else {
                lv.getRefreshableView().setSelection(
                        list.size() - list.size() % 10);
            }
        }
    }

    /**
     * Adds the empty view to lv's parent, which must be a ViewGroup or the cast fails, then passes
     * it to lv.setEmptyView.
     */
    public EmptyView setEmptyView(int layoutId, PullToRefreshListView lv) {
        EmptyView emptyView = new EmptyView(mContext);
        emptyView.removeAllViews();
        View custumView = View.inflate(mContext, layoutId, null);
        emptyView.addCustumView(custumView);
        ((ViewGroup) lv.getParent()).addView(emptyView);
        lv.setEmptyView(emptyView);
        return emptyView;
    }

    /**
     * Turns off setLinearLiesVisible and setCancleVisible and colors the OK text #FF1F1F before
     * showing content.
     */
    public void showCommentDialog(String content) {
        CommentDialog diaLog = new CommentDialog(mContext);
        diaLog.setLinearLiesVisible(false);
        diaLog.setCancleVisible(false);
        diaLog.setOkColor("#FF1F1F", 0);
        diaLog.setContent(content);
        diaLog.show();
    }
}
