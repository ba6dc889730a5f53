/*
 * Shows the user's currency balance and a grid of purchase options, and turns a chosen option into
 * an order. The balance is first taken from the cached user and refetched on every onResume.
 * getMyCur loads the options into CzAdapter, which remembers the tapped tile. The purchase button
 * reads that tile, createOrder posts an order, and onBalance passes the returned order number,
 * money and amount to PayActivity.goPay. The right title text opens CurDetailActivity.
 */
package com.elralio.framework.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elralio.framework.beans.CreateOrderBean;
import com.elralio.framework.beans.CurListBean;
import com.elralio.framework.beans.UserInfo;
import com.elralio.framework.beans.UserInfoResult;
import com.elralio.framework.common.BaseActivity;
import com.elralio.framework.common.Session;
import com.elralio.framework.core.adapter.KsfcBaseAdapter;
import com.elralio.framework.core.adapter.KsfcBaseAdapterHelper;
import com.elralio.framework.core.api.APICallback;
import com.elralio.framework.core.api.APIManager;
import com.elralio.framework.core.api.APIParams;
import com.elralio.framework.core.api.APIResponse;
import com.elralio.framework.ui.order.PayActivity;
import com.elralio.framework.utils.CommentDialog;
import com.elralio.framework.widget.NoScrollGridview;
import com.elralio.framework.widget.TitleBar;
import com.elralio.meizhuang.R;

import java.util.List;

/**
 * 我的学习币
 */
public class MyCurActivity extends BaseActivity {
    private NoScrollGridview mGv_cur_cz;
    private Button bt_chongzhi;
    private TextView cur_num;
    private CzAdapter mCzAdapter;
    private List<CurListBean.CurData> mCurDatas;
    @Override
    protected int getLayoutID() {
        return R.layout.activity_my_cur;
    }

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        getTitleBar().setMode(TitleBar.TitleMode.IMG_TEXT_TEXT);
        getTitleBar().setCenterShow("我的学习币");
        // Right title text. Tapping it runs onTitleRightClick, which opens the record list.
        getTitleBar().setRightShow("明细");
        mGv_cur_cz = (NoScrollGridview) findViewById(R.id.gv_cur_cz);
        cur_num = (TextView) findViewById(R.id.cur_num);
        bt_chongzhi = (Button) findViewById(R.id.bt_chongzhi);
        setViewClick(R.id.bt_chongzhi);
        // The balance number uses a typeface loaded from assets. createFromAsset throws a
        // RuntimeException if the asset cannot be read.
        Typeface fromAsset = Typeface.createFromAsset(getAssets(), "fonts/CASTELAR.MP3");
        cur_num.setTypeface(fromAsset);
        // Shows the cached balance at once, or 0 without a user. onResume then refetches it from
        // the server.
        UserInfo userInfo = getUserInfo();
        if (userInfo !=null){
            int curNum = userInfo.getCurNum();
            cur_num.setText(""+curNum);
        }else {
            cur_num.setText("0");
        }
        // The grid adapter is built here while mCurDatas is still unset. OnGetMyCur later fills it
        // through replaceAll.
        refreshUI();
        getMyCur();
    }

    @Override
    public void onApiCompleted() {
        disMissDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_chongzhi:
                  // No tile is selected until the user taps one. Until then, the dialog asks for a
                  // choice instead of placing an order.
                  if (mCzAdapter != null) {
                      CurListBean.CurData selectData = mCzAdapter.getSelectData();
                       if(selectData != null) {
                           createOrder(selectData.money,selectData.getCurNum());
                       }else {
                           CommentDialog dialog = new CommentDialog(mContext);
                           dialog.setContent("请选择学习币数量");
                           dialog.setCancleVisible(false);
                           dialog.setLinearLiesVisible(false);
                           dialog.setOkColor("#FF1F1F",0);
                           dialog.show();
                       }
                  }
                break;
        }
    }

    /**
     * Posts the chosen tile's price and amount as a new order. It also shows a progress dialog,
     * which onApiCompleted dismisses.
     */
    private void createOrder(String money, String curNum) {
        APIParams params = new APIParams();
        params.put("userId",getUserInfo().getUserId());
        params.put("money",money);
        params.put("token",getToken());
        params.put("curNum",curNum);
        APIManager.getInstance().doPost("http://app.backend.example/notOpen/userCurOrder/putOrder", params, this);
        showProgressDialog();
    }

    @APICallback(bean = CreateOrderBean.class,url = "http://app.backend.example/notOpen/userCurOrder/putOrder")
    public void onBalance(APIResponse resp){
        CreateOrderBean order = (CreateOrderBean) resp.getData();
        // The amount is read back from the parameters createOrder sent, because only orderNo and
        // money are taken from the response.
        String curNum = (String) resp.getRequest().getParams().get("curNum");
        CreateOrderBean.CreateOrderDataBean bean = order.getDatas();
        // A missing datas object means no order number came back, so the user is asked to submit
        // again.
        if (bean != null) {
            PayActivity.goPay(this, bean.getOrderNo(), bean.getMoney(),curNum);
        }else {
            showToast("系统繁忙，请重新提交请求");
        }
    }


    @Override
    public void onTitleRightClick() {
         CurDetailActivity.openCurDetailActivity(mContext);
    }
   private void refreshUI(){
       if(mCzAdapter == null){
           mCzAdapter = new CzAdapter(mCurDatas);
           mGv_cur_cz.setAdapter(mCzAdapter);
       }else {
           mCzAdapter.replaceAll(mCurDatas);
       }
   }
   private void getMyCur(){
       APIParams params = new APIParams();
       params.put("token",getToken());
       params.put("type","1");
       APIManager.getInstance().doPost("http://app.backend.example/open/curMoney/getCurMoneyList",params,this);
   }
    @APICallback(bean = CurListBean.class,url = "http://app.backend.example/open/curMoney/getCurMoneyList")
    public void OnGetMyCur(APIResponse r){
        disMissDialog();
        CurListBean result = (CurListBean) r.getData();
        mCurDatas = result.getDatas();
          refreshUI();
    }
    class CzAdapter extends KsfcBaseAdapter<CurListBean.CurData> {
        /**
         * Position of the tapped tile, with -1 meaning none. Each bind compares it with the row's
         * position to pick the highlighted or plain colours.
         */
        private int selectIndex = -1;
        /**
         * The item behind the tapped tile. onClick reads it when the purchase button is pressed.
         */
        private CurListBean.CurData selectData;
        public  CzAdapter(List<CurListBean.CurData> data) {
            super(MyCurActivity.this, R.layout.item_cur_cz, data);
        }

        @Override
        protected void convert(final KsfcBaseAdapterHelper helper, final CurListBean.CurData item) {
            TextView cur_buy_num = (TextView) helper.getView(R.id.cur_buy_num);
            TextView cur_buy_much = (TextView) helper.getView(R.id.cur_buy_much);
            cur_buy_num.setText(item.getCurNum() + "学习币");
            // drop the decimal part of the price, if any
            int dot = item.money.lastIndexOf(".");
            // Example: money "12.50" shows as "￥12", and "30" has no dot and shows as "￥30".
            cur_buy_much.setText("￥"+(dot >= 0 ? item.money.substring(0,dot) : item.money));
            final LinearLayout select_bg = (LinearLayout) helper.getView(R.id.select_bg);
            helper.getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                     // select redraws every tile, so the old tile loses its highlight and the new
                     // one gains it.
                     select(helper.getPosition());
                     selectData = item;
                }
            });

            if (selectIndex == helper.getPosition()) {
                // The tile background must be a GradientDrawable, or this cast throws
                // ClassCastException. Its fill colour is changed in place.
                GradientDrawable gradientDrawable = (GradientDrawable) select_bg.getBackground();
                gradientDrawable.setColor(Color.parseColor("#A29F9F"));
                cur_buy_num.setTextColor(Color.parseColor("#FFFFFF"));
                cur_buy_much.setTextColor(Color.parseColor("#FFFFFF"));
            }else {
                GradientDrawable gradientDrawable = (GradientDrawable) select_bg.getBackground();
                gradientDrawable.setColor(Color.parseColor("#FFFFFF"));
                cur_buy_num.setTextColor(Color.parseColor("#000000"));
                cur_buy_much.setTextColor(Color.parseColor("#000000"));
            }
        }
        /**
         * Records the position and calls notifyDataSetChanged so that convert runs again for every
         * visible tile.
         */
        public  void select(int index){
            this.selectIndex = index;
            notifyDataSetChanged();
        }
        public  CurListBean.CurData getSelectData(){
            return  selectData;
        }
    }
    private void startPay(Context context,CurListBean.CurData datas){
         Intent starter = new Intent(context,PayActivity.class);
         starter.putExtra("CurData",datas);
         context.startActivity(starter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen returns to the foreground, such as after the pay screen
        // closes, so the balance is refetched.
        updateUserInfo();
    }
    private void updateUserInfo() {
        APIParams param = new APIParams();
        param.put("userId", Session.getInstance().getUserId());
        // No token is sent with this request, only the user id from Session.
        APIManager.getInstance().doPost("http://app.backend.example/notOpen/userinfo/getUserInfo", param, this);
    }

    @APICallback(bean = UserInfoResult.class,url = "http://app.backend.example/notOpen/userinfo/getUserInfo")
    public void onUpdateUserInfo(APIResponse resp) {

        // A null user in the response leaves both Session and the balance text unchanged.
        // Otherwise the user is saved to Session and the balance is redrawn.
        UserInfoResult res = (UserInfoResult) resp.getData();
        if(res.getData() != null) {
            Session.getInstance().saveUser(res.getData());
            UserInfo userInfo = res.getData();
            if (userInfo !=null){
                int curNum = userInfo.getCurNum();
                cur_num.setText(""+curNum);
            }else {
                cur_num.setText("0");
            }
        }
    }
}
