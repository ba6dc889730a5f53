/*
 * Shows an activity titled "活动" whose body is HTML fetched from the server for one image-info id
 * and rendered in a WebView. `open` puts the id in the intent under "id", and `onActivityCreate`
 * reads it back and finds the WebView. It then posts the request with this activity as the
 * callback target. `onLoadData` receives the parsed `BannerDetailResult` and writes its content
 * into the WebView. The WebView client keeps link navigation inside the view and hides the view
 * when a page load fails.
 */
package com.elralio.framework.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elralio.framework.beans.BannerDetailResult;
import com.elralio.framework.common.BaseActivity;
import com.elralio.framework.core.api.APICallback;
import com.elralio.framework.core.api.APIManager;
import com.elralio.framework.core.api.APIParams;
import com.elralio.framework.core.api.APIResponse;
import com.elralio.meizhuang.R;

public class ActActivity extends BaseActivity  {

    private String id;

    /**
     * The extra key "id" must match the key read back in onActivityCreate, or the request is sent
     * with a null imgInfoId.
     */
    public static void open(Context ctx, String id) {
        Intent intent = new Intent(ctx, ActActivity.class);
        intent.putExtra("id", id);
        ctx.startActivity(intent);
    }
    private WebView wv;

    @Override
    public void onTitleRightClick() {

    }
    @Override
    protected int getLayoutID() {
        return R.layout.activity_act;
    }

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        getTitleBar().setCenterShow("活动");
        id = getIntent().getStringExtra("id");
        // wv must be assigned before loadData runs, because onLoadData writes the response into
        // it.
        wv = (WebView) findViewById(R.id.webview);
        loadData();
        wv.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Hides the whole WebView on a load error, so the failed page is not shown.
                wv.setVisibility(View.GONE);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //加载需要跳转的连接
                view.loadUrl(url);
                // Returning true after loadUrl keeps every clicked link inside this WebView
                // instead of handing it to another app.
                return true;
            }
        });
    }

    private void loadData() {
        APIParams params = new APIParams();
        params.put("imgInfoId",id);
        APIManager.getInstance().doPost("http://app.host.example/open/imginfo/getImgInfoContent", params,this);
    }
    /**
     * The url here matches the one posted in loadData, and the response data is cast to the bean
     * class named here.
     */
    @APICallback(bean = BannerDetailResult.class,url= "http://app.host.example/open/imginfo/getImgInfoContent")
    public void onLoadData(APIResponse resp) {
        BannerDetailResult res  = (BannerDetailResult) resp.getData();
        // The base URL lets relative resource paths inside the HTML resolve against the host. No
        // history URL is given.
        wv.loadDataWithBaseURL("http://app.host.example", res.getDatas().getContent(), "text/html", "UTF-8",null);
    }

    @Override
    public void onApiCompleted() {

    }

    @Override
    public void onClick(View v) {

    }


}
