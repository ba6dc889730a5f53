/*
 * Shows the app's version and an HTML about text fetched from the platform-info endpoint.
 * onActivityCreate sets up the title bar, binds and fills the version label, then posts the
 * request; the reply arrives in onAboutUsGet, which renders the content into the text view bound
 * earlier.
 */
package com.elralio.framework.ui.mine;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.elralio.framework.beans.AboutUsResult;
import com.elralio.framework.common.BaseActivity;
import com.elralio.framework.core.api.APICallback;
import com.elralio.framework.core.api.APIManager;
import com.elralio.framework.core.api.APIParams;
import com.elralio.framework.core.api.APIResponse;
import com.elralio.framework.utils.HtmlHelper;
import com.elralio.framework.widget.TitleBar;
import com.elralio.meizhuang.R;

public class AboutUsActivity extends BaseActivity {
    private TextView about_version;
    private TextView about_content;


    @Override
    public void onTitleRightClick() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_aboutus;
    }

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        getTitleBar().setMode(TitleBar.TitleMode.IMG_TEXT_NULL);
        getTitleBar().setCenterShow("关于我们");
        // initView must come before getData so about_content is bound before the reply can write
        // to it.
        initView();
        getData();
    }

    
    
    private void getData() {
    	APIParams params = new APIParams();
    	params.put("type", "0");
        params.put("token", getToken());
        APIManager.getInstance().doPost("http://app.example/open/paltformInfo/getPlatformInfo", params, this);
    }

    /**
     * Runs when the getPlatformInfo reply arrives; the data is cast to AboutUsResult and its
     * content is rendered as HTML into about_content.
     */
    @APICallback(bean = AboutUsResult.class, url = "http://app.example/open/paltformInfo/getPlatformInfo")
    public void onAboutUsGet(APIResponse resp) {
    	AboutUsResult result = (AboutUsResult) resp.getData();
    	HtmlHelper.setHtml(about_content, result.getDatas().getContent());
    }
  
    
    private void initView(){
    	about_version = (TextView) findViewById(R.id.about_version);
    	about_content = (TextView) findViewById(R.id.about_content);

    	about_version.setText("版本号" + getAppVersionName(AboutUsActivity.this));

    }

    @Override
    public void onApiCompleted() {

    }

    /**
     * [获取应用程序版本名称信息]
     * 
     * @param context
     * @return 当前应用的版本名称
     */
    public static String getAppVersionName(Context context) {
            // The result joins name and code with a dot: versionName 1.2 with versionCode 5 gives
            // 1.2.5. An empty or null name returns an empty string, and if the lookup throws, the
            // defaults yield .1.
            String versionName = "";
            int versioncode = 1;
            try {
                    // ---get the package info---
                    PackageManager pm = context.getPackageManager();
                    PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
                    versionName = pi.versionName;
                    versioncode = pi.versionCode;
                    if (versionName == null || versionName.length() <= 0) {
                            return "";
                    }
            } catch (Exception e) {
                    Log.e("VersionInfo", "Exception", e);
            }
            return versionName +"."+versioncode;
    }
}
