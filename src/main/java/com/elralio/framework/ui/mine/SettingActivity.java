/*
 * Builds the settings screen: it shows the image disk-cache size and app version name, and wires
 * the clear-cache, version-check, feedback, about and logout rows. Version checks and logout post
 * to the server through APIManager, and the results come back to the @APICallback methods whose
 * url matches the posted one. Login state is read from the Session singleton; it decides whether
 * the logout button is shown, and a successful logout clears it. The progress dialog opened for a
 * request is closed in onApiCompleted; for cache clearing it is closed inside the delayed task.
 */
package com.elralio.framework.ui.mine;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.elralio.framework.ImageLoaderUtil;
import com.elralio.framework.beans.UserInfo;
import com.elralio.framework.beans.VersionResult;
import com.elralio.framework.common.App;
import com.elralio.framework.common.BaseActivity;
import com.elralio.framework.common.Session;
import com.elralio.framework.core.KsfcFramework;
import com.elralio.framework.core.api.APICallback;
import com.elralio.framework.core.api.APIManager;
import com.elralio.framework.core.api.APIParams;
import com.elralio.framework.core.api.APIResponse;
import com.elralio.framework.core.api.KsfcBaseResult;
import com.elralio.framework.core.cache.PreferencesManager;
import com.elralio.framework.core.util.TaskManager;
import com.elralio.framework.lib.dialog.IOSDialog;
import com.elralio.framework.utils.IoUtils;
import com.elralio.framework.utils.update.DownUpdateManager;
import com.elralio.framework.widget.TitleBar;
import com.elralio.meizhuang.R;
import com.nostra13.universalimageloader.cache.disc.DiskCache;

import java.io.File;

/**
 * 设置界面
 */
public class SettingActivity extends BaseActivity {
    /**
     * Holds the readable size of the image loader's disk cache directory; it is set in initView
     * and set again after clearing.
     */
    private TextView setting_Memory;
    private TextView setting_verson;
    /**
     * Logout button; initView hides it when the session has no user.
     */
    private Button setting_exit;
    private TextView setting_tel;

    @Override
    public void onTitleRightClick() {

    }

    @Override
    public void onClick(View view) {
        // Each handled id is one registered through setViewClick in initView; any other id falls
        // to default and does nothing.
        switch (view.getId()) {
            case R.id.setting_version:
                checkVersion();
                break;
            case R.id.setting_clear:
                clearCache();
                break;
            case R.id.setting_yijian:
                // isLogin is given the feedback class; when it returns false this settings screen
                // is closed instead of opening feedback.
                if (isLogin(TousuActivity.class)) {
                    TousuActivity.open(this);
                } else {
                    finish();
                }
                break;
            case R.id.setting_about:
                startActivity(AboutUsActivity.class);
                break;
            case R.id.setting_exit:
                // 判断是否登陆
                UserInfo me = Session.getInstance().getUserInfo();
                // The session is checked again here, so a null user gets a toast rather than the
                // confirm dialog.
                if (me != null) {
                    showQuitDialog();

                } else {
                    showToast("您尚未登陆");
                }

                break;


            default:
                break;

        }
    }

    //直接跳转拨打电话界面
    private void callUs(String mNumber) {

        Uri uri = Uri.parse("tel:" + mNumber);
        Intent it = new Intent(Intent.ACTION_DIAL, uri);
        startActivity(it);
    }

    /**
     * 检查新版本
     */
    private void checkVersion() {

        // The request carries osType 1 and the current token; its answer arrives in onVersion.
        APIParams params = new APIParams();
        params.put("osType", 1);
        params.put("token", getToken());
        APIManager.getInstance().doPost("http://app.shop.example/open/version/getVersion", params, this);
        // The dialog opens after the post is queued and is closed by onApiCompleted.
        showProgressDialog();
    }

    @APICallback(bean = VersionResult.class, url = "http://app.shop.example/open/version/getVersion")
    public void onVersion(APIResponse resp) {
        VersionResult res = (VersionResult) resp.getData();
        // Stays 0 if the package lookup throws, so any positive server version number then counts
        // as newer.
        int currentVersion = 0;
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            currentVersion = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }
        // Compares the installed versionCode with the server's numeric string, e.g. installed 12
        // and server "13" gives 12 >= 13 false, so the update branch runs; a non-numeric
        // versionNum throws NumberFormatException.
        if (currentVersion >= Integer.parseInt(res.getDatas().getVersionNum())) {
            Toast.makeText(KsfcFramework.getContext(), "您已经是最新版本", Toast.LENGTH_SHORT).show();

        } else {
            // A leading "|" is removed from the install file URL; the address handed to the update
            // manager below is assembled from the record's id instead.
            if (res.getDatas().getInstallFileUrl().startsWith("|")) {
                res.getDatas().setInstallFileUrl(res.getDatas().getInstallFileUrl().substring(1));
            }

            // The update manager is kept in the App instance's mUpdateManager field rather than in
            // a local, then asked to check against this activity.
            App.getApp().mUpdateManager = new DownUpdateManager(App.getApp(), res.getDatas().getVersion(), "http://app.shop.example/wf/" + res.getDatas().getId() + ".apk", Integer.parseInt(res.getDatas().getVersionNum()), "发现新版本，请您安装", false);
            App.getApp().mUpdateManager.checkVersion(this);

        }

    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_setting;
    }

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        getTitleBar().setMode(TitleBar.TitleMode.IMG_TEXT_NULL);
        getTitleBar().setCenterShow("设置");
        initView();
    }

    private void initView() {
        setting_Memory = (TextView) findViewById(R.id.setting_Memory);
        setting_verson = (TextView) findViewById(R.id.setting_verson);
        setting_exit = (Button) findViewById(R.id.setting_exit);
        // The size is read from the image loader's disk cache directory, the same directory
        // clearCache deletes.
        DiskCache cache = ImageLoaderUtil.getImageLoader().getDiscCache();
        File file = cache.getDirectory();
        setting_Memory.setText(IoUtils.getDirSizeStr(file));
        setViewClick(R.id.setting_clear);
        setViewClick(R.id.setting_version);
        setViewClick(R.id.setting_exit);
        setViewClick(R.id.setting_about);
        setViewClick(R.id.setting_yijian);
        // Shown as "V" followed by the version name, e.g. "V1.2.0"; an empty name leaves just "V".
        setting_verson.setText("V" + getAppVersionName(mContext));
        UserInfo userInfo = Session.getInstance().getUserInfo();
        if (userInfo == null) {
            setting_exit.setVisibility(View.GONE);
        } else {
            setting_exit.setVisibility(View.VISIBLE);

        }

    }

    @Override
    public void onApiCompleted() {
        disMissDialog();
    }

    private void clearCache() {
        // The dialog is shown at once, but deletion only runs after the delay given to
        // TaskManager.foreDelay.
        showProgressDialog("正在清除");
        TaskManager.foreDelay(new Runnable() {
            @Override
            public void run() {
                // The dialog is closed before the files are deleted, so deletion happens with no
                // dialog showing.
                disMissDialog();
                DiskCache cache = ImageLoaderUtil.getImageLoader().getDiscCache();
                File file = cache.getDirectory();
                IoUtils.deleteFile(file);
                // Also deletes a "Crops" directory at the root of external storage, but only when
                // it exists and is a directory.
                File mfile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Crops");
                if (mfile.exists() && mfile.isDirectory()) {
                    IoUtils.deleteFile(mfile);
                }
                // The size is measured again on the deleted directory so the label reflects the
                // cleared cache.
                setting_Memory.setText(IoUtils.getDirSizeStr(file));

            }
        }, 500);

    }

    //退出登录确认框
    private void showQuitDialog() {
        // The cancel button has no listener, so it only closes the dialog; only the confirm button
        // sends the logout request.
        IOSDialog dialog = new IOSDialog.Builder(this).setTitle("退出").setMessage("确定退出应用吗?")
                .setNegativeButton("取消", null)
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        APIParams params = new APIParams();
                        // The token is read from the PreferencesManager store named "token" rather
                        // than through getToken.
                        params.put("token", PreferencesManager.getInstance("token").get("token"));
                        showProgressDialog();
                        APIManager.getInstance().doPost("http://app.shop.example/notOpen/userinfo/logout", params,SettingActivity.this);

                    }
                }).create();
        dialog.show();


    }

    /**
     * Receives the logout response together with a success flag from the API layer.
     */
    @APICallback(bean = KsfcBaseResult.class, url = "http://app.shop.example/notOpen/userinfo/logout")
    public void exitLogin(APIResponse resp, boolean issuccess) {


        if (issuccess) {

            showToast("退出登录成功");
            Session.getInstance().clear();
            finish();

        } else {
            // Server codes 9001 and 4008 are handled the same as success: toast, session cleared,
            // screen closed.
            if(resp.getCode()==9001){
                showToast("退出登录成功");
                Session.getInstance().clear();
                finish();

            }else if(resp.getCode()==4008){

                showToast("退出登录成功");
                Session.getInstance().clear();
                finish();
            }else {
                // With no server message, a fixed timeout text is shown; otherwise the server's
                // message is shown.
                if (TextUtils.isEmpty(resp.getMessage()))

                    showToast("连接服务器超时");
                else {
                    showToast(resp.getMessage());
                }

            }


        }
    }

    //获取版本号
    public static String getAppVersionName(Context context) {
        // Returns the package's versionName, or "" when it is null, empty or the lookup throws.
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            // The exception is only logged; versionName is still "" at this point, so "" is
            // returned.
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }
}
