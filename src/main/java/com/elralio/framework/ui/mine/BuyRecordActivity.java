/*
 * Lists the user's purchased videos with pull-to-refresh paging and an edit mode for deleting
 * expired purchases. Both pull directions call getBuyRecord with a pageSize that restarts at 10 or
 * grows by 10, and OnGetBuyRecord replaces mRows with the returned rows and hands them to the
 * adapter through refreshUI. The title-bar right button toggles isEdit, which the adapter reads on
 * each bind to show row checkboxes; checking a row sets the delete flag on the row object itself.
 * The delete button collects the flagged ids and posts them, and onDeleteBuy drops the flagged
 * rows from mRows and leaves edit mode.
 */
package com.elralio.framework.ui.mine;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elralio.framework.beans.BuyRecordBean;
import com.elralio.framework.common.BaseActivity;
import com.elralio.framework.core.adapter.KsfcBaseAdapter;
import com.elralio.framework.core.adapter.KsfcBaseAdapterHelper;
import com.elralio.framework.core.api.APICallback;
import com.elralio.framework.core.api.APIManager;
import com.elralio.framework.core.api.APIParams;
import com.elralio.framework.core.api.APIResponse;
import com.elralio.framework.core.api.KsfcBaseResult;
import com.elralio.framework.lib.widget.pulltorefresh.PullToRefreshBase;
import com.elralio.framework.lib.widget.pulltorefresh.PullToRefreshListView;
import com.elralio.framework.ui.main.VideoDetailActivity;
import com.elralio.framework.utils.CommentDialog;
import com.elralio.framework.utils.CommonUtils;
import com.elralio.framework.utils.RndLog;
import com.elralio.framework.widget.TitleBar;
import com.elralio.meizhuang.R;

import java.util.Iterator;
import java.util.List;

public class BuyRecordActivity extends BaseActivity {

    private PullToRefreshListView buy_record_lv;
    /**
     * Rows from the latest list reply; the adapter and the delete action both work on these
     * objects, and the delete flags live on them.
     */
    private List<BuyRecordBean.BuyRecordData> mRows;
    private BuyRecordAdapter mBuyRecordAdapter;
    /**
     * Read by the adapter during binding, so a change needs notifyDataSetChanged before it shows.
     */
    private boolean isEdit = false;
    /**
     * Row count of the last reply whose size changed; the next reply is compared with it to tell
     * whether paging brought anything new.
     */
    private int preCount = 0;
    private Button delect;

    /**
     * Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK; an
     * Activity context launches it in its own task.
     */
    public static void openBuyRecordActivity(Context context) {
        Intent intent = new Intent(context, BuyRecordActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_buy_record_video;
    }

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        getTitleBar().setMode(TitleBar.TitleMode.IMG_TEXT_NULL);
        getTitleBar().setCenterShow("购买记录");
        getTitleBar().setRightShow("编辑");
        delect = (Button) findViewById(R.id.delect);
        setViewClick(R.id.delect);
        buy_record_lv = (PullToRefreshListView) findViewById(R.id.buy_record_lv);
        buy_record_lv.setMode(PullToRefreshBase.Mode.BOTH);
        buy_record_lv.setOnRefreshListener(new PullToRefreshBase
                .OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts at 10 rows, while pull-up asks for 10 more by enlarging
                // pageSize; pageNo is not changed in this class.
                pageSize = 10;
                getBuyRecord();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                pageSize += 10;
                getBuyRecord();
            }
        });
        getBuyRecord();
    }

    @Override
    public void onApiCompleted() {
        // Called after a request finishes, and ends the pull-to-refresh animation.
        buy_record_lv.onRefreshComplete();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delect:
                // Joins the ids of flagged rows with commas and then cuts the trailing comma: rows
                // 3 and 7 build 3,7, and 3,7 is passed to deleteBuy.
                StringBuilder sb = new StringBuilder();
                for (BuyRecordBean.BuyRecordData data : mRows){
                    if (data.isDelete()){
                        sb.append(data.getId()).append(",");
                    }
                }
                if (!TextUtils.isEmpty(sb.toString())){
                    RndLog.i("dev", "ids ---- >" + sb.toString().substring(0, sb.toString().lastIndexOf(",")));
                    deleteBuy(sb.toString().substring(0, sb.toString().lastIndexOf(",")));
                }else {
                    // When no row is flagged, a one-button dialog asks the user to pick a video
                    // and nothing is posted.
                    CommentDialog diaLog = new CommentDialog(mContext);
                    diaLog.setLinearLiesVisible(false);
                    diaLog.setCancleVisible(false);
                    diaLog.setOkColor("#FF1F1F", 0);
                    diaLog.setContent("请选择要删除的视频");
                    diaLog.show();
                }
                break;
        }
    }

    @Override
    public void onTitleRightClick() {
        // Each tap flips edit mode. Entering it shows the delete button and the cancel label
        // together, and leaving it restores the edit label; the adapter refresh shows or hides the
        // checkboxes.
        isEdit = !isEdit;
        if (isEdit) {
            delect.setVisibility(View.VISIBLE);
            getTitleBar().setRightShow("取消");
        } else {
            getTitleBar().setRightShow("编辑");
            delect.setVisibility(View.GONE);
        }
        if (mBuyRecordAdapter != null) {
            mBuyRecordAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Creates the adapter on the first reply and reuses it after that, then calls setSelecton with
     * the list and rows.
     */
    private void refreshUI() {
        if (mBuyRecordAdapter == null) {
            mBuyRecordAdapter = new BuyRecordAdapter(mRows);
            buy_record_lv.setAdapter(mBuyRecordAdapter);
        } else {
            mBuyRecordAdapter.replaceAll(mRows);
        }
        setSelecton(buy_record_lv, mRows);
    }

    /**
     * getUserInfo() is dereferenced here, so a logged-in session is needed whenever a refresh
     * fires.
     */
    private void getBuyRecord() {
        APIParams params = new APIParams();
        params.put("token", getToken());
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        params.put("userId", getUserInfo().getUserId());
        APIManager.getInstance().doPost("http://app.example/notOpen/videoBuyRecord/getVideoBuyRecordList", params, this);
    }

    /**
     * Code 1002 swaps in the empty view and drops the right title text, code 9001 closes the
     * screen with a re-login toast and returns, and any other code is treated as list data.
     */
    @APICallback(bean = BuyRecordBean.class, url =
            "http://app.example/notOpen/videoBuyRecord/getVideoBuyRecordList")
    public void OnGetBuyRecord(APIResponse response, boolean issuccess) {
        disMissDialog();
        if (response.getCode() == 1002) {
            getTitleBar().setMode(TitleBar.TitleMode.IMG_TEXT_NULL);
            setEmptyView(R.layout.emptydata, buy_record_lv);
        } else if (response.getCode() == 9001) {
            finish();
            Toast.makeText(mContext, "登录过期，请重新登录", Toast.LENGTH_SHORT).show();
            return;
        } else {
            getTitleBar().setMode(TitleBar.TitleMode.IMG_TEXT_TEXT);
            BuyRecordBean buyRecordBean = (BuyRecordBean) response.getData();
            mRows = buyRecordBean.getDatas().getRows();
            // An unchanged size after a pull-up (pageSize above 10) means there is no more data.
            // For example, preCount 20 with pageSize 30 and 20 rows returned shows the toast and
            // scrolls to the last row. On the first page, the same size just redraws.
            if (preCount == mRows.size()) {
                if (pageSize != 10) {
                    showToast("没有更多数据");
                    mBuyRecordAdapter.replaceAll(mRows);
                    buy_record_lv.getRefreshableView().setSelection(mRows.size());
                } else {
                    refreshUI();
                }
            } else {
                // A changed size records the new count and redraws.
                preCount = mRows.size();
                refreshUI();
            }
        }
    }

    private void deleteBuy(String ids){
        APIParams params = new APIParams();
        params.put("token", getToken());
        params.put("ids", ids);
        APIManager.getInstance().doPost("http://app.example/notOpen/videoBuyRecord/deleteVideoBuyRecord", params, this);
    }
    @APICallback(bean = KsfcBaseResult.class,
            url = "http://app.example/notOpen/videoBuyRecord/deleteVideoBuyRecord")
    public void onDeleteBuy(APIResponse response) {
        // Removes the flagged rows through the iterator, because removing inside a for-each loop
        // would throw ConcurrentModificationException.
        Iterator<BuyRecordBean.BuyRecordData> iterator = mRows.iterator();
        while (iterator.hasNext()){
            if (iterator.next().isDelete()){
                iterator.remove();
            }
        }
        showCommentDialog("删除成功");

        // Leaves edit mode the same way onTitleRightClick does, then refreshUI gives the shortened
        // list to the adapter.
        isEdit = false;
        getTitleBar().setRightShow("编辑");
        delect.setVisibility(View.GONE);
        refreshUI();

    }

    private class BuyRecordAdapter extends KsfcBaseAdapter<BuyRecordBean.BuyRecordData> {

        @TargetApi(Build.VERSION_CODES.KITKAT)
        public BuyRecordAdapter(List<BuyRecordBean.BuyRecordData> data) {
            super(BuyRecordActivity.this.mContext, R.layout.item_buy_video, data);
        }

        @Override
        protected void convert(KsfcBaseAdapterHelper helper, final BuyRecordBean
                .BuyRecordData item) {

            helper.setText(R.id.tv_times, item.getVideoLength() + "分钟");
            helper.setText(R.id.tv_title, item.getTitle());
            // The buy time is a numeric string parsed with Long.parseLong; rows bought today show
            // the hour form, and older rows show a date.
            if (CommonUtils.isToday(item.getBuyTime())){
            	helper.setText(R.id.buy_times, CommonUtils.getSYSDateHourStr(Long.parseLong(item.getBuyTime())));
			}else {
            	helper.setText(R.id.buy_times, CommonUtils.getSYSDateStr(Long.parseLong(item.getBuyTime())));
			}
            // diff is the time left until expiry in the end time's units. Dividing by 86400000 is
            // long division, so the fraction is dropped before the float: 2.5 days left gives 2.0,
            // the substring gives 2, and the label shows 3天, which counts the partial day.
            final long diff = item.getEndTime() - System.currentTimeMillis();
            final float dayCount = diff / (1000 * 60 * 60 * 24);
            final String day;
            TextView time = (TextView) helper.getView(R.id.guoqi_time);
            if (diff > 0) {
                time.setTextColor(Color.parseColor("#8B8B8B"));
                String wholeDays = String.valueOf(dayCount);
                if (wholeDays.contains(".")) {
                    wholeDays = wholeDays.substring(0, wholeDays.indexOf("."));
                }
                day = wholeDays;
                helper.setText(R.id.guoqi_time, Integer.parseInt(day) + 1 + "天");
            } else {
                // Expired rows pass 0 as the day count to the detail screen and show the expired
                // label in red.
                day = "0";
                time.setTextColor(Color.parseColor("#FF1F1F"));
                helper.setText(R.id.guoqi_time, "已过期");
            }

            helper.setText(R.id.teacher, item.getTeacher());
            // Each bind reapplies checkbox visibility from isEdit.
            if (isEdit) {
                helper.setVisible(R.id.iv_zbtj, true);
            } else {
                helper.setVisible(R.id.iv_zbtj, false);
            }
            // A leading | is cut from the image path and written back to the row, so later binds
            // use the trimmed value.
            if (!TextUtils.isEmpty(item.getImgUrl()) && item.getImgUrl().startsWith("|")) {
                item.setImgUrl(item.getImgUrl().substring(1));
            }
            helper.displayImage(R.id.iv_bg, "http://app.example" + item
                    .getImgUrl());
            helper.getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a row opens the video with the day count computed in this bind.
                    VideoDetailActivity.openDetail(mContext, item.getVideoId(), Integer.parseInt(day));
                }
            });
            final CheckBox cb = (CheckBox) helper.getView(R.id.iv_zbtj);
            // After each bind, the checkbox matches the row's delete flag.
            cb.setChecked(item.isDelete());
            cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unexpired rows cannot be flagged. The click has already toggled the box, so
                    // dismissing the dialog clears the flag and redraws to uncheck it. Expired
                    // rows flip their flag and redraw.
                    if (diff > 0){
                        CommentDialog diaLog = new CommentDialog(mContext);
                        diaLog.setContent("视频未过期，无法删除哦！");
                        diaLog.setCancleVisible(false);
                        diaLog.setLinearLiesVisible(false);
                        diaLog.setOkColor("#FF1F1F", 0);
                        diaLog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                item.setDelete(false);
                                notifyDataSetChanged();
                            }
                        });
                        diaLog.show();
                    } else {
                        item.setDelete(!item.isDelete());
                        notifyDataSetChanged();
                    }
                }
            });

        }
    }
}
