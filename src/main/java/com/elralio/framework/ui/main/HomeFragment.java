/*
 * Builds a home screen of a banner carousel, a category grid and two video lists inside one
 * pull-to-refresh scroll view. Setup binds empty adapters and then sends four POST requests
 * carrying the user token. Each annotated handler has two paths. On success it saves the raw JSON
 * through HomeCache and fills its view. On failure it reads the cached result back and uses it
 * only when one exists. The carousel is started and stopped from the lifecycle callbacks, which
 * relies on initViews having assigned banner in onViewCreated. Tapping a category posts it on the
 * event bus under the category_click tag rather than opening anything here.
 */
package com.elralio.framework.ui.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.elralio.framework.ImageLoaderUtil;
import com.elralio.framework.beans.BannerResult;
import com.elralio.framework.beans.HotVideoResult;
import com.elralio.framework.beans.IndexCatResult;
import com.elralio.framework.beans.Video;
import com.elralio.framework.common.BaseFragment;
import com.elralio.framework.core.adapter.KsfcBaseAdapter;
import com.elralio.framework.core.adapter.KsfcBaseAdapterHelper;
import com.elralio.framework.core.api.APICallback;
import com.elralio.framework.core.api.APIManager;
import com.elralio.framework.core.api.APIParams;
import com.elralio.framework.core.api.APIResponse;
import com.elralio.framework.db.pref.HomeCache;
import com.elralio.framework.lib.widget.pulltorefresh.PullToRefreshBase;
import com.elralio.framework.lib.widget.pulltorefresh.PullToRefreshScrollView;
import com.elralio.framework.utils.RndLog;
import com.elralio.framework.widget.ImageCycleView;
import com.elralio.framework.widget.TitleBar;
import com.elralio.meizhuang.R;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;

/**
 * Implements the refresh listener only to satisfy setOnRefreshListener; refreshing is switched off
 * in initViews, so its callbacks stay empty.
 */
public class HomeFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ScrollView> {
  /**
   * Each field is assigned once in initViews; the response handlers later refill the adapters
   * through replaceAll rather than creating new ones.
   */
  private MainVideoAdapter xinkcAdapter, hotAdapter;
  private CatAdapter catAdapter;
  private ImageCycleView banner;
  private PullToRefreshScrollView refreshGv;

  @Override
  protected int getLayoutID() {
    return R.layout.fragment_home;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    initViews();
  }
  
  private void initViews(){
    getTitleBar().setMode(TitleBar.TitleMode.NULL_NULL_NULL);
    refreshGv = (PullToRefreshScrollView) findViewById(R.id.refresh_gv);
    // DISABLED turns off both pull directions, so neither refresh callback is expected to run.
    refreshGv.setMode(PullToRefreshBase.Mode.DISABLED);
    refreshGv.setOnRefreshListener(this); 
    banner = (ImageCycleView) findViewById(R.id.banner);
    
    GridView gvCats = (GridView) findViewById(R.id.gv_cats);
    ListView lv_xinkc = (ListView) findViewById(R.id.lv_xinkec);
    ListView lv_hot = (ListView) findViewById(R.id.lv_hot);
    // Adapters start with null data so the grid and lists can be bound at once; the handlers
    // replace their contents when a response or cached copy arrives.
    catAdapter   = new CatAdapter(null);
    xinkcAdapter = new MainVideoAdapter(null);
    hotAdapter   = new MainVideoAdapter(null);
    gvCats.setAdapter(catAdapter);
    lv_xinkc.setAdapter(xinkcAdapter);
    lv_hot.setAdapter(hotAdapter);
    
    // The four requests are sent one after another, and each response is handled by the matching
    // annotated method below.
    getBanner();
    getNewVideo();
    getCategory();
    getHotList();
    
    // Posting queues the scroll until after the current pass on the UI thread, so the page is
    // shown from the top once the lists have been bound.
    refreshGv.getRefreshableView().post(new Runnable(){
      @Override
      public void run() {
        refreshGv.getRefreshableView().smoothScrollTo(0, 0);
      }
    });
  }
  
  private void getBanner(){
    APIParams params = new APIParams();
    params.put("token",getToken());
    params.put("type",0);
    APIManager.getInstance().doPost("http://app.video-host.example/open/imginfo/getImgInfoByType", params, this);
  }
  /**
   * The annotation's url is the same one posted in getBanner, and bean names the type that
   * resp.getData() is cast to below.
   */
  @APICallback(bean = BannerResult.class, url = "http://app.video-host.example/open/imginfo/getImgInfoByType")
  public void onGetBanner(APIResponse resp, boolean isSuccess) {
    if(isSuccess){
      // The JSON is saved before parsing, so a later failed request can still show this banner
      // from the cache.
      new HomeCache().saveBanner(resp.getJson());
      BannerResult res = (BannerResult) resp.getData();
      final List<BannerResult.Banner> datas = res.getDatas();
      ArrayList<String> list = new ArrayList<>();
      // The list of URLs keeps the order of datas, so the click position below picks the matching
      // banner; with two banners, position 1 opens datas.get(1).getId().
      for(BannerResult.Banner bannerItem:datas){
        list.add(bannerItem.getImgUrl());
      }
      banner.setImageResources(list,
              new ImageCycleView.ImageCycleViewListener() {
                @Override
                public void onImageClick(int position, View imageView) {
                  ActActivity.open(getActivity(),datas.get(position).getId());
                }
                @Override
                public void displayImage(String imageURL, ImageView imageView) {
                  imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                  // Image paths are relative, so the host prefix is added here; "/b.png" becomes
                  // the host followed by "/b.png".
                  ImageLoaderUtil.getInstance().displayImage("http://app.video-host.example"+imageURL,imageView);
                }
              });
      banner.startImageCycle();
      
    }else{
      // A null cache leaves the banner untouched. The cached banners get an empty click handler,
      // so they do not open an activity.
      BannerResult bannerCache = new HomeCache().getBannerCache();
      if(bannerCache!=null){
        List<BannerResult.Banner> datas = bannerCache.getDatas();
        ArrayList<String> list = new ArrayList<>();
        for(BannerResult.Banner bannerItem:datas){
          list.add(bannerItem.getImgUrl());
        }
        banner.setImageResources(list,
                new ImageCycleView.ImageCycleViewListener() {
                  @Override
                  public void onImageClick(int position, View imageView) {
                  }
                  @Override
                  public void displayImage(String imageURL, ImageView imageView) {
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    ImageLoaderUtil.getInstance().displayImage("http://app.video-host.example"+imageURL,imageView);
                  }
                });
        banner.startImageCycle();
      }
    }
  }
  private void getHotList(){
    APIParams params = new APIParams();
    params.put("token",getToken());
    APIManager.getInstance().doPost("http://app.video-host.example/open/video/findHotVideoList", params, this);
  }
  @APICallback(bean = HotVideoResult.class, url = "http://app.video-host.example/open/video/findHotVideoList")
  public void onGetHot(APIResponse resp, boolean isSuccess) {
    if(isSuccess){
      // The section title stays hidden until there is data to show, whether from a fresh response
      // or from the cache.
      findViewById(R.id.iv_hot_title).setVisibility(View.VISIBLE);
      new HomeCache().saveHot(resp.getJson());
      HotVideoResult res = (HotVideoResult) resp.getData();
      hotAdapter.replaceAll(res.getDatas());
    }else{
      HotVideoResult hotCache = new HomeCache().getHotCache();
      if(hotCache!=null){
        findViewById(R.id.iv_hot_title).setVisibility(View.VISIBLE);
        hotAdapter.replaceAll(hotCache.getDatas());
      }
    }
  }

  private void getCategory(){
    APIParams params = new APIParams();
    params.put("token",getToken());
    APIManager.getInstance().doPost("http://app.video-host.example/open/videotype/findVideoTypeByIndexShow", params, this);
  }
  /**
   * The category grid has no title view, so this handler only fills the adapter, from the response
   * or the cache.
   */
  @APICallback(bean = IndexCatResult.class, url = "http://app.video-host.example/open/videotype/findVideoTypeByIndexShow")
  public void OnGetCategory(APIResponse resp, boolean isSuccess) {
    if(isSuccess){
      new HomeCache().saveCat(resp.getJson());
      IndexCatResult res = (IndexCatResult) resp.getData();
      catAdapter.replaceAll(res.getDatas());
    }else{
      IndexCatResult catCache = new HomeCache().getCatCache();
      if(catCache!=null){
        catAdapter.replaceAll(catCache.getDatas());
      }
    }
  }
  private void getNewVideo(){
    APIParams params = new APIParams();
    params.put("token",getToken());
    APIManager.getInstance().doPost("http://app.video-host.example/open/video/getNewVideoList", params, this);
  }
  /**
   * The new-video list is parsed with the same HotVideoResult type as the hot list and feeds
   * xinkcAdapter together with its own title view.
   */
  @APICallback(bean = HotVideoResult.class, url = "http://app.video-host.example/open/video/getNewVideoList")
  public void onGetNewVideo(APIResponse resp, boolean isSuccess) {
    if(isSuccess){
      findViewById(R.id.iv_xinkec_title).setVisibility(View.VISIBLE);
      new HomeCache().saveNew(resp.getJson());
      HotVideoResult res = (HotVideoResult) resp.getData();
      xinkcAdapter.replaceAll(res.getDatas());
    }else{
      HotVideoResult newCache = new HomeCache().getNewCache();
      if(newCache!=null){
        findViewById(R.id.iv_xinkec_title).setVisibility(View.VISIBLE);
        xinkcAdapter.replaceAll(newCache.getDatas());
      }
    }
  }

  @Override
  public void onClick(View v) {

  }

  @Override
  public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {

  }

  @Override
  public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

  }
  @Override
  public void onApiCompleted() {
  }

  /**
   * onResume follows onViewCreated, so banner is already assigned when the cycle restarts here.
   */
  @Override
  public void onResume() {
    super.onResume();
    banner.startImageCycle();
  }

  @Override
  public void onPause() {
    super.onPause();
    // The cycle is paused whenever the fragment leaves the screen, and startImageCycle in onResume
    // resumes it.
    banner.pushImageCycle();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    banner.pushImageCycle();
  }


  /**
   * Declared as an inner class so the constructor and click handler can reach getActivity() of the
   * enclosing fragment; both video lists share it.
   */
  class MainVideoAdapter extends KsfcBaseAdapter<Video> {

    public MainVideoAdapter(List<Video> data) {
      super(getActivity(), R.layout.item_main_video, data);
    }

    @Override
    protected void convert(KsfcBaseAdapterHelper helper, final Video video) {
      helper.setText(R.id.tv_title, video.getTitle());
      // The video length is shown with a minutes suffix, so a length of 45 reads as 45 followed by
      // that suffix.
      helper.setText(R.id.tv_times, video.getVideoLength()+"分钟");
      helper.setText(R.id.teacher, video.getTeacher());
      // The recommendation badge is shown only when the flag is exactly the string "1"; any other
      // value, including null, hides it.
      helper.setVisible(R.id.iv_zbtj,"1".equals(video.getIsRecommend()));
      // A leading "|" is removed by writing back to the Video object, so "|/v.jpg" becomes
      // "/v.jpg" and later rebinds of the same row find nothing to strip. A null or empty URL
      // skips this step.
      if(!TextUtils.isEmpty(video.getImgUrl())){
        if(video.getImgUrl().startsWith("|")){
          video.setImgUrl(video.getImgUrl().substring(1));
        }
      }
      helper.displayImage(R.id.iv_bg, "http://app.video-host.example"+video.getImgUrl());
      helper.setOnClickListener(R.id.root, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The -1 is passed unchanged to openDetail alongside the video id.
          VideoDetailActivity.openDetail(getActivity(),video.getId(),-1);
        }
      });
    }
  }

  /**
   * Binds each category cell; only the image responds to taps, not the whole row.
   */
  class CatAdapter extends KsfcBaseAdapter<IndexCatResult.IndexCat>{
    public CatAdapter(List<IndexCatResult.IndexCat> data) {
      super(getActivity(), R.layout.item_main_cats, data);
    }
    @Override
    protected void convert(KsfcBaseAdapterHelper helper, final IndexCatResult.IndexCat cat) {
      // Logs the category name every time a cell is bound, which happens again on each scroll or
      // data change.
      RndLog.d("HOME", "分类:" +cat.getName());
      helper.setText(R.id.tv_name,cat.getName());
      helper.displayImage(R.id.iv_bg,"http://app.video-host.example"+cat.getImgUrl());
      helper.setOnClickListener(R.id.iv_bg, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The tag must match the subscriber tag in MainActivity.onCategoryClick, which switches
          // the pager to the category page; the cat object is passed along.
          EventBus.getDefault().post(cat,"category_click");
        }
      });
    }
  }
}
