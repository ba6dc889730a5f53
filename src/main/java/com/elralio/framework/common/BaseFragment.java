/*
 * Base class for support Fragments: a subclass supplies a layout id and an onApiCompleted hook,
 * and gets title bar styling, view lookup, toasts, a progress dialog and login checks. onCreate
 * registers the fragment with the event bus, and onDestroy unregisters it and dismisses any
 * dialog, so these two must stay paired. onCreateView inflates the layout into mView and styles
 * the view with the titlebar id if the layout has one. findViewById and setViewClick search only
 * inside mView. The login helpers read the user from Session and open the login screen when no
 * user is stored.
 */
package com.elralio.framework.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.elralio.framework.beans.UserInfo;
import com.elralio.framework.core.KsfcFramework;
import com.elralio.framework.core.cache.PreferencesManager;
import com.elralio.framework.lib.dialog.ProgressHUD;
import com.elralio.framework.ui.login.LoginActivity;
import com.elralio.framework.widget.TitleBar;
import com.elralio.meizhuang.R;

import org.simple.eventbus.EventBus;

/**
 * 业务Fragment基类
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    /**
     * Root of the inflated layout; it is null until onCreateView runs, and findViewById returns
     * null until then.
     */
    private View mView;
    private TitleBar titleBar;
    /**
     * At most one progress dialog per fragment: showProgressDialog dismisses the previous one
     * first.
     */
    private ProgressHUD pDialog;

    protected abstract int getLayoutID();

    public abstract void onApiCompleted();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(getLayoutID(), container, false);
        loadTitle();
        return mView;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        disMissDialog();
        super.onDestroy();
    }

    private void loadTitle() {
        // A layout without the titlebar id is accepted here; only getTitleBar fails for it.
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        if (titleBar != null) {
            titleBar.setMode(TitleBar.TitleMode.IMG_TEXT_NULL);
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

    // MainActivity切换到此页时调用(可能尚未attach)
    public void onShow2User() {
    }

    /**
     * Returns the hosting activity, which is null while the fragment is not attached.
     */
    public Context getContext() {
        return getActivity();
    }

    public View findViewById(int id) {
        return mView == null ? null : mView.findViewById(id);
    }

    public View setViewClick(int id) {
        View view = findViewById(id);
        if (view != null) {
            view.setOnClickListener(this);
        }
        return view;
    }

    public String getToken() {
        // Reads the token from a separate preferences store named token, not from the Session
        // user.
        return PreferencesManager.getInstance("token").get("token");
    }

    public void showToast(String content) {
        // The application context keeps the toast independent of whether the fragment still has an
        // activity.
        Toast.makeText(KsfcFramework.getContext(), content, Toast.LENGTH_SHORT).show();
    }

    public void showProgressDialog(String msg) {
        disMissDialog();
        pDialog = new ProgressHUD(getActivity());
        pDialog.setTitle("");
        TextView txt = (TextView) pDialog.findViewById(R.id.message);
        if (msg == null || msg.length() == 0) {
            txt.setVisibility(View.GONE);
        } else {
            txt.setText(msg);
        }
        pDialog.setCancelable(true);
        // Back cancels the dialog, but a tap outside it does not.
        pDialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams lp = pDialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        // A 20% dim behind the centred dialog.
        lp.dimAmount = 0.2f;
        pDialog.getWindow().setAttributes(lp);
        pDialog.show();
    }

    public void disMissDialog() {
        // A failure while dismissing is caught and printed, and the field is cleared in either
        // case.
        try {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        pDialog = null;
    }

    /**
     * Returns true when a user is stored; otherwise it opens login as a side effect and returns
     * false.
     */
    public boolean isLogin() {
        if (getUserInfo() != null) {
            return true;
        }
        LoginActivity.login(getActivity());
        return false;
    }

    public boolean isLogin(Class clazz) {
        if (getUserInfo() != null) {
            return true;
        }
        // Records clazz on App before opening login; otherwise it works like isLogin().
        App.getApp().setWantToActivity(clazz);
        LoginActivity.login(getActivity());
        return false;
    }

    public void startActivity(Class<?> clazz) {
        startActivity(new Intent(getActivity(), clazz));
    }

    public UserInfo getUserInfo() {
        // Each call goes through Session, which parses the stored JSON again.
        return Session.getInstance().getUserInfo();
    }
}
