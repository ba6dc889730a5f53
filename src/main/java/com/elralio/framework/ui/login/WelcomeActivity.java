/*
 * Splash screen: onActivityCreate fires a version request, then after 2 000 ms opens MainActivity
 * and finishes unless it is already finishing. The version reply reaches onVersion through the
 * matching @APICallback url, independently of the delay, so it can arrive before or after the
 * switch. When the server's version number exceeds the installed version code, onVersion builds a
 * DownUpdateManager, stores it on the App singleton and asks it to check.
 */
package com.elralio.framework.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.elralio.framework.beans.VersionResult;
import com.elralio.framework.common.App;
import com.elralio.framework.common.BaseActivity;
import com.elralio.framework.core.api.APICallback;
import com.elralio.framework.core.api.APIManager;
import com.elralio.framework.core.api.APIParams;
import com.elralio.framework.core.api.APIResponse;
import com.elralio.framework.core.cache.PreferencesManager;
import com.elralio.framework.ui.main.MainActivity;
import com.elralio.framework.utils.CommonUtils;
import com.elralio.framework.utils.RndLog;
import com.elralio.framework.utils.SPUtil;
import com.elralio.framework.utils.update.DownUpdateManager;
import com.elralio.meizhuang.R;

public class WelcomeActivity extends BaseActivity
{

    private boolean isFirst;
    public static final String ISFIRST = "isFirst";
    private ImageView welcome_iv;

    @Override
    protected int getLayoutID()
    {
        return R.layout.activity_welcome;
    }

    @Override
    protected void onActivityCreate(Bundle savedInstanceState)
    {

        // Sent before the delay is scheduled; the request and the 2 s timer run independently of
        // each other.
        checkVersion();

        welcome_iv = (ImageView) findViewById(R.id.welcome_iv);

        isFirst = SPUtil.getBoolean(ISFIRST);

        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // If the user left the splash screen within the 2 s, MainActivity is not launched.
                if (isFinishing())
                {
                    return;
                }
                startMain(mContext);
                finish();
            }
        }, 2000);
    }

    @Override
    public void onTitleRightClick()
    {

    }

    @Override
    public void onApiCompleted()
    {

    }

    @Override
    public void onClick(View v)
    {

    }

    private void startMain(Context context)
    {
        Intent starter = new Intent(context, MainActivity.class);
        context.startActivity(starter);

    }

    private void startGuide(Context context)
    {
        Intent starter = new Intent(context, GuideActivity.class);
        context.startActivity(starter);
    }

    public void checkVersion()
    {
        APIParams params = new APIParams();

        params.put("osType", 1);
        params.put("token", PreferencesManager.getInstance("token").get("token"));
        APIManager.getInstance().doPost("http://app.service.example/open/version/getVersion", params, this);
    }

    @APICallback(bean = VersionResult.class, url = "http://app.service.example/open/version/getVersion")
    public void onVersion(APIResponse resp)
    {
        VersionResult res = (VersionResult) resp.getData();
        int currentVersion = CommonUtils.getVersionCode();
        // The server sends versionNum as a string that is parsed to an int. For example, installed
        // 12 against server "13" starts the update path, while equal values do nothing.
        if (currentVersion < Integer.parseInt(res.getDatas().getVersionNum()))
        {
            // A leading "|" is stripped from the install file URL.
            if (res.getDatas().getInstallFileUrl().startsWith("|"))
            {
                res.getDatas().setInstallFileUrl(res.getDatas().getInstallFileUrl().substring(1));
            }
            // The download address is built from the server's id plus ".apk", and the parsed
            // version number is passed along.
            App.getApp().mUpdateManager = new DownUpdateManager(App.getApp()
                    , res.getDatas().getVersion()
                    , "http://app.service.example/wf/" + res.getDatas().getId() + ".apk"
                    , Integer.parseInt(res.getDatas().getVersionNum()),
                    "发现新版本，请您安装", false);

            // The update check is given MainActivity's context rather than this splash screen's.
            App.getApp().mUpdateManager.checkVersion(MainActivity.getContext());
            RndLog.i("zwq", "发现新版本，请您安装");
        }

    }
}
