/*
 * Shows a searchable, sortable, paginated list of videos, with a three-level category picker in a
 * popup. Every filter change (search text, sort header, category pick or an event-bus category)
 * writes into mRequestWrapper and then calls loadData(1), which builds the request from that
 * wrapper. The reply lands in onLoadData, which drops replies whose "title" no longer matches the
 * search box and then replaces or appends rows. The category tree is fetched by getCategory, and
 * the popup and its three adapters are built once, on first show. catAction and the lastCat fields
 * snapshot the picker when it opens, so closing it without a pick restores that state.
 */
package com.elralio.framework.ui.main;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elralio.framework.beans.CategoryResult;
import com.elralio.framework.beans.CategoryResult.Category;
import com.elralio.framework.beans.IndexCatResult;
import com.elralio.framework.beans.UserInfo;
import com.elralio.framework.beans.Video;
import com.elralio.framework.beans.VideoListResult;
import com.elralio.framework.common.BaseFragment;
import com.elralio.framework.common.Session;
import com.elralio.framework.core.adapter.KsfcBaseAdapter;
import com.elralio.framework.core.adapter.KsfcBaseAdapterHelper;
import com.elralio.framework.core.api.APICallback;
import com.elralio.framework.core.api.APIManager;
import com.elralio.framework.core.api.APIParams;
import com.elralio.framework.core.api.APIResponse;
import com.elralio.framework.lib.widget.pulltorefresh.PullToRefreshBase;
import com.elralio.framework.lib.widget.pulltorefresh.PullToRefreshListView;
import com.elralio.framework.utils.CommonUtils;
import com.elralio.framework.utils.PageUtil;
import com.elralio.framework.utils.RndLog;
import com.elralio.framework.widget.TitleBar;
import com.elralio.meizhuang.R;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.Subcriber;

/**
 * Acts as its own pull-to-refresh listener: pulling down reloads page 1 and pulling up asks for
 * the page after mPu's current one.
 */
public class CategoryFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {

    private View saixuan_type_ll;
    private PullToRefreshListView lv_video;
    private VideoAdapter mVideoAdapter;
    private TextView tv_cat;
    private TextView tv_zbtj;
    private TextView tv_xiaoliang;
    private TextView tv_hot;
    private ImageView iv_cat;
    private ImageView iv_zbtj;
    private ImageView iv_xiaoliang;
    private ImageView iv_hot;
    private ImageView iv_empty;

    private EditText et_search;

    /**
     * Holds every filter and sort choice; loadData reads only this object, so UI handlers must
     * update it before calling loadData.
     */
    RequestConditionWrapper mRequestWrapper = new RequestConditionWrapper();

    /**
     * Null until onGetCat sees code 1000; once set, its last element is the added "view all"
     * entry.
     */
    private List<Category> categorys;
    private Cat1Adapter cat1Adapter;
    private Cat2Adapter cat2Adapter;
    private Cat3Adapter cat3Adapter;

    private ListView lv_cat1;
    private ListView lv_cat2;
    private ListView lv_cat3;
    /**
     * Created on the first showPopwindow call and reused afterwards, so its adapters keep the
     * category list they were built with.
     */
    PopupWindow window;

    PageUtil mPu = new PageUtil();

    /**
     * Set when the category bar is tapped before categories have loaded, so that onGetCat opens
     * the popup once they arrive; showPopwindow clears it.
     */
    private boolean isUpdate = false;


    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each keystroke starts a page-1 load; replies for older text are discarded in
            // onLoadData by comparing them against the box.
            mRequestWrapper.keyword = s.toString();
            loadData(1);
        }
    };


    @Override
    protected int getLayoutID() {
        return R.layout.fragment_category;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews();

    }

    private void initViews() {
        getTitleBar().setMode(TitleBar.TitleMode.NULL_NULL_NULL);

        saixuan_type_ll = findViewById(R.id.saixuan_type_ll);

        setViewClick(R.id.ll_cat);
        setViewClick(R.id.ll_zbtj);
        setViewClick(R.id.ll_xiaoliang);
        setViewClick(R.id.ll_hot);
        setViewClick(R.id.iv_clear);

        iv_empty = (ImageView) findViewById(R.id.iv_empty);

        lv_video = (PullToRefreshListView) findViewById(R.id.lv_video);
        lv_video.setMode(PullToRefreshBase.Mode.BOTH);
        lv_video.setOnRefreshListener(this);

        tv_cat = (TextView) findViewById(R.id.tv_cat);
        tv_zbtj = (TextView) findViewById(R.id.tv_zbtj);
        tv_xiaoliang = (TextView) findViewById(R.id.tv_xiaoliang);
        tv_hot = (TextView) findViewById(R.id.tv_hot);

        et_search = (EditText) findViewById(R.id.et_search);
        et_search.addTextChangedListener(mTextWatcher);

        iv_cat = (ImageView) findViewById(R.id.iv_cat);
        iv_zbtj = (ImageView) findViewById(R.id.iv_zbtj);
        iv_xiaoliang = (ImageView) findViewById(R.id.iv_xiaoliang);
        iv_hot = (ImageView) findViewById(R.id.iv_hot);

        // Starts with no rows; the first successful page-1 reply fills it via replaceAll.
        mVideoAdapter = new VideoAdapter(null);
        lv_video.setAdapter(mVideoAdapter);

        // Both requests go out together; the video list does not wait for categories.
        getCategory();
        loadData(1);
    }

    /**
     * Sends only the session token; the reply is handled in onGetCat.
     */
    private void getCategory() {
        APIParams params = new APIParams();
        params.put("token", getToken());
        APIManager.getInstance().doPost("http://app.videoshop.example/open/videotype/findVideoTypeAll", params, this);
    }


    @APICallback(bean = CategoryResult.class, url = "http://app.videoshop.example/open/videotype/findVideoTypeAll")
    public void onGetCat(APIResponse resp, boolean isSuccess) {
        disMissDialog();
        // Only code 1000 is handled and isSuccess is not consulted. On any other code categorys
        // keeps its old value, and if isUpdate was set the popup is not opened and the flag stays
        // set.
        if (1000 == resp.getCode()) {
            CategoryResult res = (CategoryResult) resp.getData();
            categorys = res.getDatas();

            // No id is set on the appended entry, so a click on it in Cat1Adapter takes the
            // empty-id branch and clears all three levels.
            if (categorys != null) {
                Category c = new Category();
                c.setName("查看全部");
                categorys.add(c);
            }
            // cat1Adapter exists only after the popup has been built; before that, showPopwindow
            // picks up categorys when it creates the adapter.
            if (cat1Adapter != null) {
                cat1Adapter.replaceAll(categorys);
            }
            if (isUpdate) {
                showPopwindow();
            }

        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadData(1);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Asks for the page after mPu.getCurrentPage(); mPu is updated from each successful reply
        // in onLoadData.
        loadData(mPu.getCurrentPage() + 1);
    }

    @Override
    public void onApiCompleted() {

    }


    /**
     * Each call rebuilds the parameters from the wrapper, so the request reflects every filter as
     * it is at call time.
     */
    private void loadData(int pageNo) {


        APIParams params = mRequestWrapper.buildRequestParams();
        params.put("pageNo", pageNo);
        // Fixed page size of 15 rows per request.
        params.put("pageSize", 15);
        APIManager.getInstance().doPost("http://app.videoshop.example/open/video/findVideoList", params, this);
    }

    @APICallback(bean = VideoListResult.class, url = "http://app.videoshop.example/open/video/findVideoList")
    public void onLoadData(APIResponse resp, boolean isSuccess) {

        // 忽略搜索关键字已变化的旧请求
        String key_now = et_search.getText().toString();
        // buildRequestParams always puts the keyword under "title", so this is the search text at
        // send time. Example: typing "a" then "ab" sends two requests; if the "a" reply arrives
        // after the box reads "ab", it is logged and ignored, including its refresh-complete call.
        String key_search = (String) resp.getRequest().getParams().get("title");
        if (!key_now.equals(key_search)) {
            RndLog.e("Category", "过时请求:" + key_search);
            return;
        }


        // Ends the pull spinner for both outcomes before branching.
        lv_video.onRefreshComplete();
        if (!isSuccess) {
            // Code 1002 is split on mPu.isRefresh(resp): when it holds, the empty image is shown;
            // otherwise only a "no more data" toast appears. Any other failure shows the
            // response's own error message.
            if (resp.getCode() == 1002 && mPu.isRefresh(resp)) {
                showEmpty(true);
            } else if (resp.getCode() == 1002) {
                showToast("没有更多数据");
            } else {
                resp.showErrorMsg();
            }

        } else {

            // Called on successful replies only, before isRefresh is checked and before any later
            // getCurrentPage call.
            mPu.onResponse(resp);
            VideoListResult res = (VideoListResult) resp.getData();

            if (mPu.isRefresh(resp)) {
                if (mPu.hasData(res.getDatas())) {
                    showEmpty(false);
                    mVideoAdapter.replaceAll(res.getDatas().getRows());
                } else {
                    showEmpty(true);
                }
                // Posted to the list view so that the scroll to the top runs after the new rows
                // are laid out.
                lv_video.getRefreshableView().post(new Runnable() {
                    @Override
                    public void run() {
                        lv_video.getRefreshableView().smoothScrollToPosition(0);

                    }
                });


            } else {
                // A later page with rows is appended; an empty one leaves the list as it is and
                // shows a toast.
                if (mPu.hasData(res.getDatas())) {
                    mVideoAdapter.addAll(res.getDatas().getRows());
                } else {
                    showToast("没有更多数据");
                }

            }


        }
    }

    /**
     * Swaps the list and the empty image; while the list is gone, new loads come only from filter,
     * search or category changes.
     */
    private void showEmpty(boolean empty) {
        if (empty) {
            lv_video.setVisibility(View.GONE);
            iv_empty.setVisibility(View.VISIBLE);
        } else {
            iv_empty.setVisibility(View.GONE);
            lv_video.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Receives a category sent on the event bus under tag "category_click". The three picker
     * levels are cleared and the id goes into parentVideoTypeId, which buildRequestParams sends in
     * place of videoTypeId until a popup pick calls clearHomeId.
     */
    @Subcriber(tag = "category_click")
    private void onCategoryClick(IndexCatResult.IndexCat cat) {
        color2Default();
        mRequestWrapper.categoryId1 = null;
        mRequestWrapper.categoryId2 = null;
        mRequestWrapper.categoryId3 = null;
        mRequestWrapper.parentVideoTypeId = cat.getId();
        tv_cat.setText(cat.getName());
        loadData(1);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_clear:
                et_search.setText("");
                mRequestWrapper.keyword = "";
                loadData(1);
                break;
            case R.id.ll_cat:
                // When no categories are loaded yet, nothing happens while offline; online, the
                // dialog is shown, categories are fetched, and isUpdate makes onGetCat open the
                // popup.
                if (categorys == null || categorys.size() == 0) {
                    if (!CommonUtils.isNetWorkConnecteds(getActivity())) {
                        return;
                    }
                    isUpdate = true;
                    showProgressDialog("加载中...");
                    getCategory();

                } else {
                    showPopwindow();
                }
                break;
            case R.id.ll_zbtj:
                switchOrderBy(1);
                break;
            case R.id.ll_xiaoliang:
                switchOrderBy(2);
                break;
            case R.id.ll_hot:
                switchOrderBy(3);
                break;
        }
    }

    /**
     * Positions 1 to 3 select the recommend, sales and hot headers; 0 resets to no sort.
     * setConditionBy saves the previous choice in lastConditionBy, so a first tap on a header sets
     * orderby 0 and a repeat tap flips it. Example: tapping sales (previous NONE) gives orderby 0,
     * a down arrow and buyTimes=1; tapping sales again gives orderby 1, an up arrow and
     * buyTimes=0; then tapping hot gives orderby 0 again. orderby is one field shared by all
     * headers.
     */
    private void switchOrderBy(int position) {
        switch (position) {
            case 0:
                mRequestWrapper.setConditionBy(ConditionBy.NONE);
                color2Default();
                break;
            case 1:
                mRequestWrapper.setConditionBy(ConditionBy.ZBTJ);
                // Clears all headers first so that only the chosen one ends up highlighted.
                color2Default();
                tv_zbtj.setTextColor(getResources().getColor(R.color.main_style_color));
                if (mRequestWrapper.lastConditionBy != ConditionBy.ZBTJ) {
                    mRequestWrapper.orderby = 0;
                } else {
                    mRequestWrapper.orderby = mRequestWrapper.orderby == 1 ? 0 : 1;
                }
                if (1 == mRequestWrapper.orderby) {
                    iv_zbtj.setImageResource(R.drawable.shanpin_shang);
                } else if (mRequestWrapper.orderby == 0) {
                    iv_zbtj.setImageResource(R.drawable.shanpin_xia);
                }
                break;
            case 2:
                mRequestWrapper.setConditionBy(ConditionBy.SALE_NUM);
                color2Default();
                tv_xiaoliang.setTextColor(getResources().getColor(R.color.main_style_color));
                if (mRequestWrapper.lastConditionBy != ConditionBy.SALE_NUM) {
                    mRequestWrapper.orderby = 0;
                } else {
                    mRequestWrapper.orderby = mRequestWrapper.orderby == 1 ? 0 : 1;
                }
                if (1 == mRequestWrapper.orderby) {
                    iv_xiaoliang.setImageResource(R.drawable.shanpin_shang);
                } else if (mRequestWrapper.orderby == 0) {
                    iv_xiaoliang.setImageResource(R.drawable.shanpin_xia);
                }
                break;
            case 3:
                mRequestWrapper.setConditionBy(ConditionBy.HOT);
                color2Default();
                tv_hot.setTextColor(getResources().getColor(R.color.main_style_color));
                if (mRequestWrapper.lastConditionBy != ConditionBy.HOT) {
                    mRequestWrapper.orderby = 0;
                } else {
                    mRequestWrapper.orderby = mRequestWrapper.orderby == 1 ? 0 : 1;
                }
                if (1 == mRequestWrapper.orderby) {
                    iv_hot.setImageResource(R.drawable.shanpin_shang);
                } else if (mRequestWrapper.orderby == 0) {
                    iv_hot.setImageResource(R.drawable.shanpin_xia);
                }
                break;
        }
        // Runs for every position, so each header tap reloads from page 1.
        loadData(1);
    }

    /**
     * Resets only the arrow icons and text colours; conditionBy and orderby in the wrapper are
     * left unchanged.
     */
    private void color2Default() {
        iv_zbtj.setImageResource(R.drawable.shanpin_jiantou);
        iv_xiaoliang.setImageResource(R.drawable.shanpin_jiantou);
        iv_hot.setImageResource(R.drawable.shanpin_jiantou);
        tv_zbtj.setTextColor(getResources().getColor(R.color.black));
        tv_xiaoliang.setTextColor(getResources().getColor(R.color.black));
        tv_hot.setTextColor(getResources().getColor(R.color.black));
    }


    /**
     * Clears isUpdate, builds the popup on first use and shows it below the sort bar. When
     * catAction is set, it also snapshots the current picker state so it can be restored on
     * dismiss.
     */
    private void showPopwindow() {
        isUpdate = false;
        if (window == null) {
            View view = View.inflate(getActivity(), R.layout.window_cat, null);
            window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Focus, a background drawable and outside-touchable let outside taps and the Back key
            // close the window, which fires the dismiss listener.
            window.setFocusable(true);
            ColorDrawable dw = new ColorDrawable(0xb0000000); // 半透明
            window.setBackgroundDrawable(dw);
            window.setOutsideTouchable(true);
            lv_cat1 = (ListView) view.findViewById(R.id.lv_cat1);
            lv_cat2 = (ListView) view.findViewById(R.id.lv_cat2);
            lv_cat3 = (ListView) view.findViewById(R.id.lv_cat3);

            view.findViewById(R.id.shadow).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (window != null) {
                        window.dismiss();
                    }
                }
            });


            // Built from categorys as it is now. Level 2 starts with the first top category's
            // children and level 3 with that child's children, or empty when any of these is
            // missing.
            cat1Adapter = new Cat1Adapter(categorys);
            lv_cat1.setAdapter(cat1Adapter);

            List<Category> videoTypeList = null;
            if (categorys != null && categorys.size() > 0) {
                videoTypeList = categorys.get(0).getVideoTypeList();
            }
            cat2Adapter = new Cat2Adapter(videoTypeList);
            lv_cat2.setAdapter(cat2Adapter);


            List<Category> videoTypeList3 = null;
            if (categorys != null && categorys.size() > 0) {
                videoTypeList = categorys.get(0).getVideoTypeList();
                if (videoTypeList != null && videoTypeList.size() > 0) {
                    videoTypeList3 = videoTypeList.get(0).getVideoTypeList();
                }
            }
            cat3Adapter = new Cat3Adapter(videoTypeList3);
            lv_cat3.setAdapter(cat3Adapter);
            window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // catAction is true when a pick at any level has happened since the popup
                    // opened; those handlers set it before dismissing, so a real pick is kept.
                    if (catAction) {
                        return;
                    }

                    // 未选择分类就关闭时，恢复打开前的选择
                    if (!TextUtils.isEmpty(lastCat1Name)) {
                        mRequestWrapper.categoryId1 = lastCat1Id;
                        tv_cat.setText(lastCat1Name);
                    }
                    if (lastData2CatList != null) {
                        cat2Adapter.replaceAll(lastData2CatList);
                    }

                    if (lastData3CatList != null) {
                        cat3Adapter.replaceAll(lastData3CatList);
                    }


                }
            });
        }
        window.showAsDropDown(saixuan_type_ll);
        // catAction is true on the first open and after any pick, so the snapshot is refreshed
        // only then; reopening after a dismiss without a pick keeps the earlier snapshot.
        if (catAction) {
            lastCat1Id = mRequestWrapper.categoryId1;
            // Taken from the label, which may show a level-2 or level-3 name rather than the
            // level-1 name.
            lastCat1Name = tv_cat.getText().toString();

            if (cat2Adapter.getDataList() != null) {
                // Copied element by element into a new list, so the snapshot is its own list
                // object.
                lastData2CatList = new ArrayList<Category>();
                for (Category c : cat2Adapter.getDataList()) {
                    lastData2CatList.add(c);
                }
            } else {
                lastData2CatList = null;
            }
            if (cat3Adapter.getDataList() != null) {
                lastData3CatList = new ArrayList<Category>();
                for (Category c : cat3Adapter.getDataList()) {
                    lastData3CatList.add(c);
                }
            } else {
                lastData3CatList = null;
            }


        }
        // Cleared so that a dismiss without any pick restores the snapshot.
        catAction = false;
    }


    /**
     * Binds one video row and opens the detail screen on tap.
     */
    class VideoAdapter extends KsfcBaseAdapter<Video> {

        public VideoAdapter(List<Video> data) {
            super(CategoryFragment.this.getContext(), R.layout.item_video_list, data);
        }

        @Override
        protected void convert(KsfcBaseAdapterHelper helper, final Video video) {

            helper.setText(R.id.tv_title, video.getTitle());
            helper.setText(R.id.tv_times, video.getVideoLength() + "分钟");
            helper.setText(R.id.tv_sale_num, video.getBuyTimes() + "人学过");

            // The badge is shown only when isRecommend is the string "1".
            helper.setVisible(R.id.iv_zbtj, "1".equals(video.getIsRecommend()));
            RatingBar star = (RatingBar) helper.getView(R.id.star);
            star.setProgress(video.getStar());

            // Strips one leading "|" and writes the result back into the Video, so later binds of
            // the same row see the stripped path before the host is prefixed.
            if(!TextUtils.isEmpty(video.getImgUrl())&&video.getImgUrl().startsWith("|")){
                video.setImgUrl(video.getImgUrl().substring(1));
            }
            helper.displayImage(R.id.iv_bg, "http://app.videoshop.example" + video.getImgUrl());
            helper.setOnClickListener(R.id.root, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VideoDetailActivity.openDetail(getActivity(), video.getId(), -1);
                }
            });
        }
    }


    /**
     * Mutable filter state shared by every handler; buildRequestParams turns it into request
     * parameters.
     */
    public class RequestConditionWrapper {
        ConditionBy conditionBy = ConditionBy.NONE;
        /**
         * The previous conditionBy, written only by setConditionBy; switchOrderBy compares it to
         * tell a repeat tap on the same header.
         */
        ConditionBy lastConditionBy;
        /**
         * Either 0 or 1; buildRequestParams sends 1 for 0 and 0 for 1 as the active sort flag.
         */
        int orderby;
        String categoryId1;
        String categoryId2;
        String categoryId3;
        String categoryName;
        String conditionIds;
        /**
         * Starts as "" to match the empty search box, because onLoadData drops any reply whose
         * "title" differs from the box text.
         */
        String keyword = "";
        String parentVideoTypeId;

        public ConditionBy getConditionBy() {
            return conditionBy;
        }

        public void setConditionBy(ConditionBy conditionBy) {
            this.lastConditionBy = this.conditionBy;
            this.conditionBy = conditionBy;
        }

        /**
         * Popup picks call this so that their category ids are sent instead of an event-bus parent
         * id.
         */
        public void clearHomeId() {
            parentVideoTypeId = null;
        }


        /**
         * The deepest non-empty level wins: with categoryId1 "5", categoryId2 "12" and categoryId3
         * null, videoTypeId is "12". A non-empty parentVideoTypeId replaces videoTypeId entirely;
         * with nothing chosen, videoTypeId is sent as "".
         */
        APIParams buildRequestParams() {
            APIParams params = new APIParams();
            String cId = "";
            if (!TextUtils.isEmpty(categoryId3)) {
                cId = categoryId3;
            } else if (!TextUtils.isEmpty(categoryId2)) {
                cId = categoryId2;
            } else if (!TextUtils.isEmpty(categoryId1)) {
                cId = categoryId1;
            }
            if (!TextUtils.isEmpty(parentVideoTypeId)) {
                params.put("parentVideoTypeId", parentVideoTypeId);
            } else {
                params.put("videoTypeId", cId);
            }
            params.put("title", keyword);
            // userId is added only when a session user exists.
            UserInfo userInfo = Session.getInstance().getUserInfo();
            if (userInfo != null) {
                params.put("userId", userInfo.getId());
            }
            // Only the active header's flag is sent; NONE adds no sort parameter.
            switch (conditionBy) {
                case ZBTJ:
                    params.put("isRecommend", (orderby == 0 ? 1 : 0));
                    break;
                case SALE_NUM:
                    params.put("buyTimes", (orderby == 0 ? 1 : 0));
                    break;
                case HOT:
                    params.put("playTimes", (orderby == 0 ? 1 : 0));
                    break;
            }
            return params;
        }

    }


    /**
     * Makes the level-2 and level-3 lists draw without highlights on their next pass; either
     * adapter may still be null before the popup is built.
     */
    private void restCategoryBg() {
        if (cat2Adapter != null) {
            cat2Adapter.restBg();
        }

        if (cat3Adapter != null) {
            cat3Adapter.restBg();
        }
    }


    /**
     * Level-1 list; a row is highlighted when its id equals categoryId1.
     */
    class Cat1Adapter extends KsfcBaseAdapter<Category> {

        public Cat1Adapter(List<Category> data) {
            super(CategoryFragment.this.getContext(), R.layout.item_cat1, data);
        }

        @Override
        protected void convert(KsfcBaseAdapterHelper helper, final Category item) {
            helper.setText(R.id.tv_name, item.getName());
            TextView tv_name = (TextView) helper.getView(R.id.tv_name);
            View view_choice = helper.getView(R.id.view_choice);

            if (!TextUtils.isEmpty(item.getId()) && item.getId().equals(mRequestWrapper.categoryId1)) {
                tv_name.setBackgroundResource(R.color.cat_1_choice_bg);
                view_choice.setVisibility(View.VISIBLE);
            } else {
                view_choice.setVisibility(View.INVISIBLE);
                tv_name.setBackgroundResource(R.color.transparent);
            }


            helper.setOnClickListener(R.id.tv_name, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The rebinding this schedules runs after the handler returns, so rows pick up
                    // the categoryId1 set further down.
                    Cat1Adapter.this.notifyDataSetChanged();
                    restCategoryBg();
                    mRequestWrapper.clearHomeId();
                    // The "view all" entry has no id, so all levels are cleared, sort is reset,
                    // page 1 loads and the popup closes. catAction is set before dismiss so that
                    // the dismiss listener does not restore the old pick.
                    if (TextUtils.isEmpty(item.getId())) {
                        mRequestWrapper.categoryId1 = null;
                        mRequestWrapper.categoryId2 = null;
                        mRequestWrapper.categoryId3 = null;
                        catAction = true;
                        mRequestWrapper.setConditionBy(ConditionBy.NONE);
                        loadData(1);
                        color2Default();
                        if(window!=null) {
                            window.dismiss();
                        }

                        tv_cat.setText("分类");
                    } else {
                        if(TextUtils.isEmpty(item.getName())){
                            tv_cat.setText("分类");
                        }else {
                            tv_cat.setText(item.getName());
                        }
                        mRequestWrapper.categoryId1 = item.getId();

                        // A top category without children is final: catAction, dismiss and load
                        // happen here, and level 2 is emptied. With children, level 2 is filled
                        // and no load happens until a deeper pick.
                        if (item.getVideoTypeList() == null) {
                            List<Category> list = new ArrayList<Category>();
                            catAction = true;
                            if(window!=null) {
                                window.dismiss();
                            }
                            mRequestWrapper.categoryId1 = item.getId();
                            mRequestWrapper.categoryId2 = null;
                            mRequestWrapper.categoryId3 = null;
                            loadData(1);
                            // This adapter is only created in showPopwindow together with the
                            // level-2 and level-3 adapters, so both exist by the time a row is
                            // clicked.
                            cat2Adapter.replaceAll(list);
                            cat2Adapter.parentName = item.getName();
                        } else {
                            cat2Adapter.replaceAll(item.getVideoTypeList());
                            cat2Adapter.parentName = item.getName();
                        }

                        // Level 3 is preloaded from the first level-2 entry's children, or cleared
                        // when there are none.
                        if (cat2Adapter.getDataList() != null && cat2Adapter.getDataList().size() > 0) {
                            Category category = cat2Adapter.getDataList().get(0);
                            if (category.getVideoTypeList() == null) {
                                cat3Adapter.clear();
                            } else {
                                cat3Adapter.replaceAll(category.getVideoTypeList());
                            }
                        } else {
                            cat3Adapter.clear();
                        }
                    }
                }
            });
        }
    }


    class Cat2Adapter extends KsfcBaseAdapter<Category> {
        /**
         * When set, the next binding pass draws rows without highlight; binding the last position
         * clears it again.
         */
        private boolean isRestBg = false;
        /**
         * Label used for the category bar when a picked row has no parentId; set by Cat1Adapter
         * from the parent's name.
         */
        String parentName = "";


        public Cat2Adapter(List<Category> data) {
            super(CategoryFragment.this.getContext(), R.layout.item_cat2, data);
        }

        @Override
        protected void convert(KsfcBaseAdapterHelper helper, final Category item) {
            helper.setText(R.id.tv_name, item.getName());
            TextView tv_name = (TextView) helper.getView(R.id.tv_name);
            if (!TextUtils.isEmpty(item.getId()) && item.getId().equals(mRequestWrapper.categoryId2)) {
                tv_name.setBackgroundResource(R.color.cat_2_choice_bg);
            } else {
                tv_name.setBackgroundResource(R.color.transparent);
            }

            if (isRestBg) {
                tv_name.setBackgroundResource(R.color.transparent);

                if (helper.getPosition() == getCount() - 1) {
                    isRestBg = false;
                }
            }
            helper.setOnClickListener(R.id.tv_name, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike a level-1 pick, any level-2 pick loads at once: id2 is set, id3 is
                    // cleared and sort is reset. The popup closes only when the entry has no
                    // children; otherwise level 3 is filled and the popup stays open.
                    mRequestWrapper.clearHomeId();
                    catAction = true;
                    Cat2Adapter.this.notifyDataSetChanged();
                    mRequestWrapper.categoryId2 = item.getId();
                    mRequestWrapper.categoryId3 = null;
                    color2Default();
                    mRequestWrapper.setConditionBy(ConditionBy.NONE);
                    // An entry without a parentId puts the parent's name on the bar, otherwise its
                    // own name.
                    if (TextUtils.isEmpty(item.getParentId())) {
                        tv_cat.setText(parentName);
                    } else {
                        tv_cat.setText(item.getName());
                    }
                    loadData(1);
                    if(item.getVideoTypeList()==null){
                        if(window!=null) {
                            window.dismiss();
                        }
                        List<Category> list = new ArrayList<Category>();
                        cat3Adapter.replaceAll(list);
                        cat3Adapter.parentName = item.getName();
                    }else {
                        cat3Adapter.replaceAll(item.getVideoTypeList());
                        cat3Adapter.parentName = item.getName();
                    }
                }
            });
        }

        public void restBg() {
            isRestBg = true;
            notifyDataSetChanged();
        }
    }

    /**
     * Level-3 list, bound with the level-2 row layout; any pick here is final.
     */
    class Cat3Adapter extends KsfcBaseAdapter<Category> {
        private boolean isRestBg = false;
        String parentName = "";

        public Cat3Adapter(List<Category> data) {
            super(CategoryFragment.this.getContext(), R.layout.item_cat2, data);
        }

        @Override
        protected void convert(KsfcBaseAdapterHelper helper, final Category item) {
            helper.setText(R.id.tv_name, item.getName());
            TextView tv_name = (TextView) helper.getView(R.id.tv_name);
            if (!TextUtils.isEmpty(item.getId()) && item.getId().equals(mRequestWrapper.categoryId3)) {
                tv_name.setBackgroundResource(R.color.cat_3_choice_bg);
            } else {
                tv_name.setBackgroundResource(R.color.transparent);
            }
            if (isRestBg) {
                tv_name.setBackgroundResource(R.color.transparent);
                if (helper.getPosition() == getCount() - 1) {
                    isRestBg = false;
                }
            }
            helper.setOnClickListener(R.id.tv_name, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mRequestWrapper.clearHomeId();
                    // Set before dismiss so that the dismiss listener keeps this pick instead of
                    // restoring the snapshot.
                    catAction = true;
                    Cat3Adapter.this.notifyDataSetChanged();
                    if(window!=null) {
                        window.dismiss();
                    }
                    // categoryId1 and categoryId2 are kept, and buildRequestParams sends this
                    // deepest id.
                    mRequestWrapper.categoryId3 = item.getId();
                    mRequestWrapper.setConditionBy(ConditionBy.NONE);
                    color2Default();
                    if (TextUtils.isEmpty(item.getParentId())) {
                        tv_cat.setText(parentName);
                    } else {
                        tv_cat.setText(item.getName());
                    }
                    loadData(1);
                }
            });
        }

        public void restBg() {
            isRestBg = true;
            notifyDataSetChanged();
        }
    }

    /**
     * NONE adds no sort parameter; the others pick which flag buildRequestParams sends.
     */
    public enum ConditionBy {
        NONE, ZBTJ, SALE_NUM, HOT
    }


    /**
     * Snapshot taken in showPopwindow and restored by the dismiss listener when the popup closes
     * without a pick; categoryId2 and categoryId3 are not part of it.
     */
    String lastCat1Name = "";
    String lastCat1Id = "";
    List<Category> lastData2CatList = null;
    List<Category> lastData3CatList = null;

    /**
     * Starts true so that the first opening of the popup takes a snapshot; pick handlers set it
     * and showPopwindow clears it after showing.
     */
    boolean catAction = true;

}
