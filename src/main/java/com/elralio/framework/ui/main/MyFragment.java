/*
 * Drives the profile tab: it shows either a logged-out prompt or the current user's name and
 * avatar, sends taps on the menu rows to other screens, and runs a share flow that reports a
 * successful share to the server. onResume reads the session each time the tab becomes visible, so
 * the header reflects a login or logout done in another screen. A completed share calls
 * shareGiving, and the reply to its POST arrives in onShareGiving, whose APICallback URL matches
 * the posted URL; the result is shown in a one-button dialog. A bus event tagged new_message_hint
 * toggles the unread-message dot on its own.
 */
package com.elralio.framework.ui.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.ShareUtil;
import cn.sharesdk.onekeyshare.sharesdk.SharePopupDialog;

import com.elralio.framework.ImageLoaderUtil;
import com.elralio.framework.beans.UserInfo;
import com.elralio.framework.common.BaseFragment;
import com.elralio.framework.common.Session;
import com.elralio.framework.core.api.APICallback;
import com.elralio.framework.core.api.APIManager;
import com.elralio.framework.core.api.APIParams;
import com.elralio.framework.core.api.APIResponse;
import com.elralio.framework.core.api.KsfcBaseResult;
import com.elralio.framework.ui.login.LoginActivity;
import com.elralio.framework.ui.mine.BuyRecordActivity;
import com.elralio.framework.ui.mine.GongGaoActivity;
import com.elralio.framework.ui.mine.MyCurActivity;
import com.elralio.framework.ui.mine.MyInfoActivity;
import com.elralio.framework.ui.mine.PingLunActivity;
import com.elralio.framework.ui.mine.SettingActivity;
import com.elralio.framework.utils.CommentDialog;
import com.elralio.framework.utils.RndLog;
import com.elralio.framework.widget.TitleBar;
import com.elralio.meizhuang.R;

import org.simple.eventbus.Subcriber;

public class MyFragment extends BaseFragment {

    /**
     * Header containers for the two login states; onResume makes exactly one of them visible.
     */
    private View ll_unlogin;
    private View rl_logined;
    private ImageView iv_avatar;
    private TextView tv_name;

    private LinearLayout my_xuexi;
    private LinearLayout bofang;
    private LinearLayout pinglun;
    private LinearLayout fenxiang;
    private LinearLayout xitong_message;
    private LinearLayout setting;

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_my;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // init share sdk
        ShareSDK.initSDK(getActivity());
        // initViews must run before onResume, which dereferences ll_unlogin, rl_logined, tv_name
        // and iv_avatar.
        initViews();
    }

    private void initViews() {
        getTitleBar().setMode(TitleBar.TitleMode.NULL_NULL_NULL);

        // setViewClick registers this fragment as the click handler and returns the view, so both
        // header states are kept as fields and also routed to onClick.
        ll_unlogin = setViewClick(R.id.ll_unlogin);
        rl_logined = setViewClick(R.id.rl_logined);
        iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
        tv_name = (TextView) findViewById(R.id.tv_name);

        my_xuexi = (LinearLayout) findViewById(R.id.my_xuexi);
        bofang = (LinearLayout) findViewById(R.id.bofang);
        pinglun = (LinearLayout) findViewById(R.id.pinglun);
        fenxiang = (LinearLayout) findViewById(R.id.fenxiang);
        xitong_message = (LinearLayout) findViewById(R.id.xitong_message);
        setting = (LinearLayout) findViewById(R.id.setting);

        // The menu rows are wired by id, and onClick dispatches them by view id rather than
        // through the fields above.
        setViewClick(R.id.my_xuexi);
        setViewClick(R.id.bofang);
        setViewClick(R.id.pinglun);
        setViewClick(R.id.fenxiang);
        setViewClick(R.id.xitong_message);
        setViewClick(R.id.setting);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A null session user means logged out; any non-null user gets the logged-in header.
        UserInfo me = Session.getInstance().getUserInfo();
        if (me == null) {
            ll_unlogin.setVisibility(View.VISIBLE);
            rl_logined.setVisibility(View.GONE);
        } else {
            ll_unlogin.setVisibility(View.GONE);
            rl_logined.setVisibility(View.VISIBLE);
            // TextUtils.isEmpty covers both null and empty names, which show the placeholder
            // instead of a blank label.
            tv_name.setText(TextUtils.isEmpty(me.getName())?"未设置":me.getName());
            // The photo URL from the session is joined directly onto the host string, with no
            // separator added here.
            ImageLoaderUtil.getInstance().displayImage("http://app.example" + me.getPhotoUrl(), iv_avatar,
                    ImageLoaderUtil.headOption);
        }
    }

    @Override
    public void onApiCompleted() {
    }

    /**
     * Delivered by the event bus for the new_message_hint tag; only the exact string "true" shows
     * the dot, and any other value, including null, hides it while INVISIBLE keeps its layout
     * space.
     */
    @Subcriber(tag = "new_message_hint")
    private void listenNewMessage(String s) {
        if ("true".equals(s)) {
            findViewById(R.id.iv_msg_hint).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.iv_msg_hint).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_unlogin:
                LoginActivity.login(getContext());
                break;
            case R.id.rl_logined:
                MyInfoActivity.openMyinfo(getContext());
                break;
            case R.id.my_xuexi:
                // Each gated row opens its screen only when isLogin passes for the target class;
                // otherwise this branch does nothing further.
                if (isLogin(MyCurActivity.class)) {
                    startActivity(MyCurActivity.class);
                }
                break;
            case R.id.bofang:
                if (isLogin(BuyRecordActivity.class)) {
                    BuyRecordActivity.openBuyRecordActivity(getActivity());
                }
                break;
            case R.id.pinglun:
                if (isLogin(PingLunActivity.class)) {
                    PingLunActivity.openPingLunActivity(getActivity());
                }
                break;
            case R.id.fenxiang:
                // Sharing uses the no-argument login check, and its title, text, logo and download
                // link are fixed strings.
                if (isLogin()) {
                    ShareUtil.sharesdkCustom(getActivity(), "美妆进修学院", "美妆进修学院", "http://app" +
                                    ".example/static/base/img/logo.png",
                            "http://app" +
                                    ".example" +
                                    "/app/download", new SharePopupDialog.RespanseActionListener() {
                                @Override
                                public void onComplete() {
                                    RndLog.i("dev", "分享成功");
                                    // Only a completed share reports to the server; error and
                                    // cancel just toast and log.
                                    shareGiving();
                                }

                                @Override
                                public void onError() {
                                    Toast.makeText(getActivity(), "分享失败", Toast.LENGTH_SHORT).show();
                                    RndLog.i("dev", "分享失败");
                                }

                                @Override
                                public void onCancel() {
                                    Toast.makeText(getActivity(), "取消分享", Toast.LENGTH_SHORT).show();
                                    RndLog.i("dev", "分享取消");
                                }
                            });
                }
                break;
            // The system-message and settings rows skip the login check.
            case R.id.xitong_message:
                GongGaoActivity.openGongGaoActivity(getActivity());
                break;
            case R.id.setting:
                startActivity(SettingActivity.class);
                break;
        }
    }

    /**
     * getUserInfo() is dereferenced directly, so this is reached only from the share path after
     * its login check passed.
     */
    private void shareGiving() {

        APIParams params = new APIParams();
        params.put("token", getToken());
        params.put("userId", getUserInfo().getUserId());
        params.put("type", "0");

        APIManager.getInstance().doPost("http://app.example/notOpen/userinfo/shareGiving", params, this);
    }

    /**
     * Code 1000 shows the server's own message and any other code shows the fixed success text;
     * the cancel button and divider are hidden so the dialog has a single red OK button.
     */
    @APICallback(bean = KsfcBaseResult.class,
            url = "http://app.example/notOpen/userinfo/shareGiving")
    public void onShareGiving(APIResponse response, boolean success) {
        CommentDialog dialog = new CommentDialog(getActivity());
        switch (response.getCode()){
            case 1000:
                dialog.setContent(response.getMessage());
                break;
            default:
                dialog.setContent("分享成功");
                break;
        }

        dialog.setCancleVisible(false);
        dialog.setLinearLiesVisible(false);
        dialog.setOkColor("#FF1F1F", 0);
        dialog.show();
    }
}
