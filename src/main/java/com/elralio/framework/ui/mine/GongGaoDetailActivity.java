/*
 * Shows one announcement in full, identified by an id passed in the launching intent.
 * openGongGaoDetailActivity stores the id under the gonggaoID extra, and onActivityCreate reads it
 * back and calls getDetail. OnDetail then fills the title, the time and the HTML content from the
 * response.
 */
package com.elralio.framework.ui.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elralio.framework.beans.GongGaoDetailBean;
import com.elralio.framework.common.BaseActivity;
import com.elralio.framework.core.api.APICallback;
import com.elralio.framework.core.api.APIManager;
import com.elralio.framework.core.api.APIParams;
import com.elralio.framework.core.api.APIResponse;
import com.elralio.framework.utils.CommonUtils;
import com.elralio.framework.utils.HtmlHelper;
import com.elralio.framework.widget.TitleBar;
import com.elralio.meizhuang.R;

/**
 * 公告详情
 */
public class GongGaoDetailActivity extends BaseActivity {

    public static void openGongGaoDetailActivity(Context context, String id) {
        Intent starter = new Intent(context, GongGaoDetailActivity.class);
        if (!(context instanceof Activity)) {
            starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The extra key must match the one read in onActivityCreate.
        starter.putExtra("gonggaoID", id);
        context.startActivity(starter);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_gong_gao_detail;
    }

    private String gonggaoID;
    private  TextView detail_title;
    private TextView detail_time;
    private TextView detail_content;
    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        // Null if the activity was started without the gonggaoID extra.
        gonggaoID = getIntent().getStringExtra("gonggaoID");
        getTitleBar().setMode(TitleBar.TitleMode.IMG_TEXT_NULL);
        getTitleBar().setCenterShow("公告详情");
        detail_title = (TextView) findViewById(R.id.detail_title);
        detail_time = (TextView) findViewById(R.id.detail_time);
        detail_content = (TextView) findViewById(R.id.detail_content);
        getDetail();
    }

    /**
     * This screen has no refresh indicator, so there is nothing to end after a request.
     */
    @Override
    public void onApiCompleted() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onTitleRightClick() {

    }

    private void getDetail(){
           APIParams params = new APIParams();
           params.put("token",getToken());
           params.put("platformAnncId",gonggaoID);
           APIManager.getInstance().doPost("http://app.backend.example/open/platformAnnc/getPlatformAnnc",params,this);
    }
      /**
       * Handler for responses from the URL getDetail posts to, with the body typed as
       * GongGaoDetailBean.
       */
      @APICallback(bean = GongGaoDetailBean.class,url = "http://app.backend.example/open/platformAnnc/getPlatformAnnc")
    public void OnDetail(APIResponse r){
        GongGaoDetailBean gongGaoDetailBean = (GongGaoDetailBean) r.getData();
        GongGaoDetailBean.DetailBean detailBean = gongGaoDetailBean.getDatas();
        // A response without a datas object leaves all three views as they are.
        if (detailBean!=null) {
            detail_title.setText(detailBean.getTitle());
            // Same rule as the list rows: today's date uses the hour format, other dates use
            // getFormatTime, and createDate must parse as a long.
            if (CommonUtils.isToday(detailBean.getCreateDate())) {
                detail_time.setText(CommonUtils.getSYSDateHourStr(Long.parseLong(detailBean.getCreateDate())));
            } else {
                detail_time.setText(CommonUtils.getFormatTime(Long.parseLong(detailBean.getCreateDate())));
            }
            // The content is HTML and is rendered into the TextView by HtmlHelper rather than set
            // as plain text.
            HtmlHelper.setHtml(detail_content,detailBean.getContent());
        }
    }
}
