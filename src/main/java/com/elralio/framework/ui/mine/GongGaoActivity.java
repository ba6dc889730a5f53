/*
 * Lists platform announcements in a pull-to-refresh list, using the same growing-pageSize paging
 * and preCount check as the record screen. Each load posts the token and paging values.
 * OnGetGongGao either shows an empty layout, toasts that nothing new arrived, or hands the rows to
 * refreshUI. refreshUI also stores the id of the first row through GongGaoPref. Tapping a row
 * opens GongGaoDetailActivity with that row's id.
 */
package com.elralio.framework.ui.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.elralio.framework.beans.GongGaoBean;
import com.elralio.framework.common.BaseActivity;
import com.elralio.framework.core.adapter.KsfcBaseAdapter;
import com.elralio.framework.core.adapter.KsfcBaseAdapterHelper;
import com.elralio.framework.core.api.APICallback;
import com.elralio.framework.core.api.APIManager;
import com.elralio.framework.core.api.APIParams;
import com.elralio.framework.core.api.APIResponse;
import com.elralio.framework.db.pref.GongGaoPref;
import com.elralio.framework.lib.widget.pulltorefresh.PullToRefreshBase;
import com.elralio.framework.lib.widget.pulltorefresh.PullToRefreshListView;
import com.elralio.framework.utils.CommonUtils;
import com.elralio.framework.widget.TitleBar;
import com.elralio.meizhuang.R;

import java.util.List;

/**
 * 美妆公告列表
 */
public class GongGaoActivity extends BaseActivity {
    private PullToRefreshListView lv;
    private GongGaoAdapter adapter;
    /**
     * Size of the last list drawn. It is used to detect that a larger pageSize returned no extra
     * rows.
     */
    private int preCount=0;
    private List<GongGaoBean.GongGaoDataBean> mRows;

    public static void openGongGaoActivity(Context context) {
        Intent starter = new Intent(context, GongGaoActivity.class);
        if (!(context instanceof Activity)) {
            starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(starter);
    }
    @Override
    protected int getLayoutID() {
        return R.layout.activity_gong_gao;
    }

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        getTitleBar().setMode(TitleBar.TitleMode.IMG_TEXT_NULL);
        getTitleBar().setCenterShow("美妆公告");
        lv = (PullToRefreshListView) findViewById(R.id.lv);
        lv.setMode(PullToRefreshBase.Mode.BOTH);
        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down returns to the first 10 rows. pageNo is inherited and never changed
                // here.
                pageSize = 10;
                getGongGao();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up asks for 10 more rows by enlarging the page rather than moving to the
                // next page, so each response replaces the whole list.
                pageSize += 10;
                getGongGao();
            }
        });
        getGongGao();
    }

    @Override
    public void onApiCompleted() {
        // Stops the refresh spinner once a request has finished.
        lv.onRefreshComplete();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onTitleRightClick() {

    }
    private void refreshUI(){
        if (adapter == null){
            adapter = new GongGaoAdapter(mRows);
            lv.setAdapter(adapter);
        }else {
            adapter.replaceAll(mRows);
        }
        // remember the newest announcement id
        if (mRows != null && mRows.size() > 0) {
            // Row 0 of the server's list is the one recorded.
            GongGaoBean.GongGaoDataBean data = mRows.get(0);
            // Only a non-empty id overwrites the value held in GongGaoPref.
            if (!TextUtils.isEmpty(data.getId())){
                new GongGaoPref().setLatestID(data.getId());
            }
        }
        setSelecton(lv,mRows);
    }

    private void getGongGao(){
        APIParams  params = new APIParams();
        params.put("token",getToken());
        params.put("pageNo",pageNo);
        params.put("pageSize",pageSize);
        APIManager.getInstance().doPost("http://app.backend.example/open/platformAnnc/getPlatformAnncList",params,this);
    }
     @APICallback(bean = GongGaoBean.class, url = "http://app.backend.example/open/platformAnnc/getPlatformAnncList")
    public void OnGetGongGao(APIResponse resp, boolean isSuccess){
         // Code 1002 shows the announcement empty layout and returns before mRows or preCount
         // change.
         if (resp.getCode() == 1002) {
             setEmptyView(R.layout.emptygonggaodata, lv);
             return;
         }
         GongGaoBean bean = (GongGaoBean) resp.getData();
         mRows = bean.getDatas().getRows();
         // Example: 30 rows are already shown, a pull-up asks for 40 and 30 arrive, so only the
         // toast appears. With pageSize back at 10 after a pull-down, the list is redrawn even
         // when the count matches.
         if (preCount == mRows.size() && pageSize != 10) {
             showToast("没有更多数据");
         } else {
             preCount = mRows.size();
             refreshUI();
         }
    }
    private class GongGaoAdapter extends KsfcBaseAdapter<GongGaoBean.GongGaoDataBean> {

        public GongGaoAdapter(List<GongGaoBean.GongGaoDataBean> data) {
            super(GongGaoActivity.this.mContext, R.layout.item_gonggao, data);
        }

        @Override
        protected void convert(KsfcBaseAdapterHelper helper, final GongGaoBean.GongGaoDataBean item) {
            helper.setText(R.id.gonggao_title,item.getTitle());
            // An announcement created today shows its time through getSYSDateHourStr, and an older
            // one through getFormatTime. Both require createDate to parse as a long.
            if(CommonUtils.isToday(item.getCreateDate())) {
                helper.setText(R.id.gonggao_time,CommonUtils.getSYSDateHourStr(Long.parseLong(item.getCreateDate())));
            }else {
                helper.setText(R.id.gonggao_time,CommonUtils.getFormatTime(Long.parseLong(item.getCreateDate())));
            }
            // The listener is set on every bind, so a recycled row view opens the item it
            // currently shows.
            helper.getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GongGaoDetailActivity.openGongGaoDetailActivity(GongGaoActivity.this.mContext, item.getId());
                }
            });

        }
    }

}
