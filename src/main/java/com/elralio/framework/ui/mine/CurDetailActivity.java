/*
 * Shows the signed-in user's currency records in a pull-to-refresh list. onActivityCreate wires
 * both pull directions and starts the first load. Each load posts the token, paging values and
 * user id, and OnGetCurDetail receives the parsed rows. The handler compares the new row count
 * with preCount to choose between a no-more-data toast and a redraw through refreshUI, which
 * builds the adapter once and then replaces its contents. pageNo and pageSize come from
 * BaseActivity and are shared by the listeners and the request builder.
 */
package com.elralio.framework.ui.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.elralio.framework.beans.CurDetailBean;
import com.elralio.framework.common.BaseActivity;
import com.elralio.framework.core.adapter.KsfcBaseAdapter;
import com.elralio.framework.core.adapter.KsfcBaseAdapterHelper;
import com.elralio.framework.core.api.APICallback;
import com.elralio.framework.core.api.APIManager;
import com.elralio.framework.core.api.APIParams;
import com.elralio.framework.core.api.APIResponse;
import com.elralio.framework.lib.widget.pulltorefresh.PullToRefreshBase;
import com.elralio.framework.lib.widget.pulltorefresh.PullToRefreshListView;
import com.elralio.framework.utils.CommonUtils;
import com.elralio.framework.widget.TitleBar;
import com.elralio.meizhuang.R;

import java.util.List;

/**
 * 明细页面
 */
public class CurDetailActivity extends BaseActivity {
    private PullToRefreshListView cur_detail_lv;
    private List<CurDetailBean.CurDetailData> mRows;
    private CurDetailAdapter mAdapter;
    private ImageView mingxi_iv;
    /**
     * Row count of the last list drawn. A later response with the same count while pageSize is
     * above 10 is taken to mean paging found nothing new.
     */
    private int preCount = 0;

    public static void openCurDetailActivity(Context context) {
        Intent starter = new Intent(context, CurDetailActivity.class);
        // A non-Activity context has no task to start into, so Android requires
        // FLAG_ACTIVITY_NEW_TASK in that case.
        if (!(context instanceof Activity)) {
            starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(starter);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.ativity_cur_detail;
    }

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        getTitleBar().setMode(TitleBar.TitleMode.IMG_TEXT_NULL);
        getTitleBar().setCenterShow("明细");

        cur_detail_lv = (PullToRefreshListView) findViewById(R.id.cur_detail_lv);
        mingxi_iv = (ImageView) findViewById(R.id.mingxi_iv);
        cur_detail_lv.setMode(PullToRefreshBase.Mode.BOTH);
        cur_detail_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down shrinks the window back to 10 rows. pageNo is never changed here, so
                // every request starts from the same page.
                pageSize = 10;
                getCurDetail();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Paging grows the requested size instead of advancing pageNo (10, then 20, then
                // 30). Each response therefore holds the whole list so far, and refreshUI swaps it
                // in as a whole.
                pageSize += 10;
                getCurDetail();
            }
        });
        getCurDetail();
    }

    @Override
    public void onApiCompleted() {
        // Ends the pull-to-refresh spinner after a request, whichever pull direction started it.
        cur_detail_lv.onRefreshComplete();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onTitleRightClick() {

    }

    private void getCurDetail() {
        APIParams params = new APIParams();
        params.put("token", getToken());
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        params.put("userId", getUserInfo().getUserId());
        APIManager.getInstance().doPost("http://app.backend.example/notOpen/userCurRecord/getUserCurRecordList", params, this);
    }

    /**
     * Handler for responses from the same URL that getCurDetail posts to, with the body typed as
     * CurDetailBean.
     */
    @APICallback(bean = CurDetailBean.class, url = "http://app.backend.example/notOpen/userCurRecord/getUserCurRecordList")
    public void OnGetCurDetail(APIResponse resp, boolean isSuccess) {
        // Code 1002 is treated as having no records: the placeholder image and the empty layout
        // are shown, and mRows and preCount keep their old values.
        if (resp.getCode() == 1002) {
            mingxi_iv.setVisibility(View.VISIBLE);
            setEmptyView(R.layout.emptyview, cur_detail_lv);
        } else {
            CurDetailBean curDetailBean = (CurDetailBean) resp.getData();
            mRows = curDetailBean.getDatas().getRows();
            // Example: preCount is 20, a pull-up asks for 30 rows and 20 come back, so the toast
            // shows and the list stays as drawn. After a pull-down, pageSize is 10, so an equal
            // count still redraws.
            if (preCount == mRows.size() && pageSize != 10) {
                showToast("没有更多数据");
            } else {
                preCount = mRows.size();
                refreshUI();
            }
        }
    }

    private void refreshUI() {
        // The adapter is created on the first drawn load only. After that, replaceAll reuses it.
        if (mAdapter == null) {
            mAdapter = new CurDetailAdapter(mRows);
            cur_detail_lv.setAdapter(mAdapter);
        } else {
            mAdapter.replaceAll(mRows);
        }
        setSelecton(cur_detail_lv,mRows);
    }

    public class CurDetailAdapter extends KsfcBaseAdapter<CurDetailBean.CurDetailData> {
        public CurDetailAdapter(List<CurDetailBean.CurDetailData> data) {
            super(CurDetailActivity.this.mContext, R.layout.item_cur_detail, data);
        }

        @Override
        protected void convert(KsfcBaseAdapterHelper helper, CurDetailBean.CurDetailData item) {
            // type is a string code. Codes 0 and 2 put + before the amount and code 1 puts -. Any
            // other code sets neither text view.
            switch (item.getType()) {
                case "0":
                    helper.setText(R.id.type, "充值");
                    helper.setText(R.id.money, "+" + item.getCurNum());
                    break;
                case "1":
                    helper.setText(R.id.type, "消费");
                    helper.setText(R.id.money, "-" + item.getCurNum());
                    break;
                case "2":
                    helper.setText(R.id.type, "赠送");
                    helper.setText(R.id.money, "+" + item.getCurNum());
                    break;
            }
           // updateDate must be a numeric string, or Long.parseLong throws NumberFormatException.
           helper.setText(R.id.time, CommonUtils.getFormatTime(Long.parseLong(item.getUpdateDate())));
       }
   }
}
