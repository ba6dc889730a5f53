/*
 * Lists the user's comments, each tied to a video, in a pull-to-refresh list. The list loads on
 * creation, on pull down, on pull up and on any EventBus event tagged refreshData. Each pull up
 * raises pageSize by 10 and refetches every row rather than appending, while a pull down resets it
 * to 10. preCount keeps the last row count, so a pull up that brings no new rows shows a
 * no-more-data message. OnGetPingLun replaces list and calls refreshUI, which builds the adapter
 * once and then swaps its data.
 */
package com.elralio.framework.ui.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.elralio.framework.beans.PingLunBean;
import com.elralio.framework.common.BaseActivity;
import com.elralio.framework.core.adapter.KsfcBaseAdapter;
import com.elralio.framework.core.adapter.KsfcBaseAdapterHelper;
import com.elralio.framework.core.api.APICallback;
import com.elralio.framework.core.api.APIManager;
import com.elralio.framework.core.api.APIParams;
import com.elralio.framework.core.api.APIResponse;
import com.elralio.framework.lib.widget.pulltorefresh.PullToRefreshBase;
import com.elralio.framework.lib.widget.pulltorefresh.PullToRefreshListView;
import com.elralio.framework.ui.main.VideoDetailActivity;
import com.elralio.framework.utils.CommonUtils;
import com.elralio.framework.widget.TitleBar;
import com.elralio.meizhuang.R;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subcriber;

/**
 * 描述：评论记录
 */

public class PingLunActivity extends BaseActivity {

    private PullToRefreshListView pinglun_record_lv;
    private List<PingLunBean.PingLunDataBean> list;

    private PingLunAdapter mAdapter;
    /**
     * Row count from the last load that changed it; an equal count after a pull up means the
     * server had no more rows.
     */
    private int preCount = 0;

    public static void openPingLunActivity(Context context){
        Intent intent = new Intent(context,PingLunActivity.class);
        if (!(context instanceof Activity)){
            // setFlags replaces any existing flags instead of adding to them.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }


    @Override
    protected int getLayoutID() {
        return R.layout.activity_ping_lun;
    }

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        // Registers for refreshData events; it is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        getTitleBar().setMode(TitleBar.TitleMode.IMG_TEXT_NULL);
        getTitleBar().setCenterShow("评论列表");

        pinglun_record_lv = ((PullToRefreshListView) findViewById(R.id.pinglun_record_lv));
        pinglun_record_lv.setMode(PullToRefreshBase.Mode.BOTH);
        pinglun_record_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull down starts again at 10 rows, and each pull up asks for 10 more, e.g. two
                // pull ups request 30; this screen never changes pageNo.
                pageSize = 10;
                getPingLun();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageSize += 10;
                getPingLun();
            }
        });
        getPingLun();
    }

    @Override
    public void onApiCompleted() {
        // Stops the pull indicator; OnGetPingLun does not stop it itself.
        pinglun_record_lv.onRefreshComplete();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onTitleRightClick() {

    }

    private void refreshUI(){
        // The adapter is built over the first list; later loads pass their new list to replaceAll.
        if(mAdapter == null){
            mAdapter = new PingLunAdapter(list);
            pinglun_record_lv.setAdapter(mAdapter);
        }else{
            mAdapter.replaceAll(list);
        }
        // The empty-data layout is set only when a load returns no rows.
        if(list.size() == 0){
            setEmptyView(R.layout.emptypinglundata, pinglun_record_lv);
        }
        setSelecton(pinglun_record_lv, list);
    }

    private class PingLunAdapter extends KsfcBaseAdapter<PingLunBean.PingLunDataBean>{

        public PingLunAdapter(List<PingLunBean.PingLunDataBean> data) {
            super(mContext, R.layout.item_pinglun_video, data);
        }

        @Override
        protected void convert(KsfcBaseAdapterHelper helper, final PingLunBean.PingLunDataBean item) {

            // The length is shown with the 分钟 (minutes) suffix.
            helper.setText(R.id.tv_times, item.getVideoLength()+"分钟");
            helper.setText(R.id.tv_title,item.getTitle());
            helper.setText(R.id.teacher,item.getContent());

            String videoCreateDate = item.getVideoCreateDate();
            videoCreateDate.substring(videoCreateDate.indexOf("-") + 1, videoCreateDate.lastIndexOf(":"));
            // The date shown comes from updateDate, parsed as epoch milliseconds and formatted by
            // CommonUtils.
            helper.setText(R.id.buy_times, CommonUtils.getSYSDateStr((Long.parseLong(item.getUpdateDate()))));

            helper.setVisible(R.id.cb_zbtj,false);

            // A leading | is stripped and the item is changed in place, so later binds see the
            // trimmed path; e.g. |/a.jpg becomes /a.jpg before the host is put in front.
            if (!TextUtils.isEmpty(item.getImgUrl())&&item.getImgUrl().startsWith("|")) {
                item.setImgUrl(item.getImgUrl().substring(1));
            }
            helper.displayImage(R.id.iv_bg, "http://app.server.example" + item.getImgUrl());
            helper.getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VideoDetailActivity.openDetail(mContext,item.getVideoId(),-1);
                }
            });
        }
    }

    private void getPingLun(){
        APIParams params = new APIParams();
        params.put("token",getToken());
        params.put("pageSize",pageSize);
        params.put("userId",getUserInfo().getUserId());
        params.put("pageNo",pageNo);
        APIManager.getInstance().doPost("http://app.server.example/notOpen/comment/getCommentList",params,this);
    }

    @APICallback(bean = PingLunBean.class, url = "http://app.server.example/notOpen/comment/getCommentList")
    public void OnGetPingLun(APIResponse r, boolean isSuccess) {
        // 1002 means no rows: an empty list goes through refreshUI so the empty view appears. 9001
        // closes the screen with a login-expired toast.
        if (r.getCode() == 1002) {
            //没有数据
            list = new ArrayList<PingLunBean.PingLunDataBean>();
            refreshUI();
        } else if(r.getCode() == 9001){
            //登陆过期
            finish();
            Toast.makeText(mContext, "登录过期，请重新登录", Toast.LENGTH_SHORT).show();
        }else {
            PingLunBean pingLunBean = (PingLunBean) r.getData();
            list = pingLunBean.getDatas().getRows();
            // Same count as before: after a pull up (pageSize above 10) nothing was new, so a
            // toast shows and the list scrolls to its end. E.g. 20 rows, a pull up asks for 30 and
            // 20 come back. After a pull down the list is just redrawn.
            if (preCount == list.size()) {
                if (pageSize != 10) {
                    showToast("没有更多数据");
                    mAdapter.replaceAll(list);
                    pinglun_record_lv.getRefreshableView().setSelection(list.size());
                } else {
                    refreshUI();
                }
            } else {
                preCount = list.size();
                refreshUI();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subcriber(tag = "refreshData")
    private void refreshData(String deleteId){
        getPingLun();
    }
}
