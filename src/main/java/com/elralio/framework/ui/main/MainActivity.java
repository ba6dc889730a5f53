/*
 * Hosts three fragments in a pager driven by a bottom bar, in a fixed order: home, video teaching,
 * and mine. Each change of page updates the bar and calls onShow2User on the newly shown fragment.
 * On every resume the activity fetches the newest platform announcement. It compares that id with
 * the one stored in GongGaoPref and toggles a hint dot on the mine tab, broadcasting the result on
 * the new_message_hint tag. It also requests storage permission, may show an update dialog, and
 * exits the app on a second back press within two seconds.
 */
package com.elralio.framework.ui.main;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.elralio.framework.APPManager;
import com.elralio.framework.beans.GongGaoBean;
import com.elralio.framework.beans.IndexCatResult;
import com.elralio.framework.common.App;
import com.elralio.framework.common.BaseActivity;
import com.elralio.framework.common.BaseFragment;
import com.elralio.framework.core.api.APICallback;
import com.elralio.framework.core.api.APIManager;
import com.elralio.framework.core.api.APIParams;
import com.elralio.framework.core.api.APIResponse;
import com.elralio.framework.db.pref.GongGaoPref;
import com.elralio.framework.utils.SPUtil;
import com.elralio.framework.widget.AbViewPager;
import com.elralio.framework.widget.BottomBar;
import com.elralio.framework.widget.BottomBarItem;
import com.elralio.meizhuang.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subcriber;

/**
 * 主界面
 */
public class MainActivity extends BaseActivity {
  private BottomBar bottomBar;
  private BottomBarItem myItem;
  private ArrayList fragmentList;
  private int currentPageIndex = 0;
  private AbViewPager vp_main;
  /**
   * Static handle to the current instance, set in onActivityCreate and cleared in onDestroy only
   * while it still points to this instance.
   */
  private static Activity context;

  public static Activity getContext() {
    return context;
  }

  @Override
  protected int getLayoutID() {
    return R.layout.activity_main;
  }

  @Override
  protected void onActivityCreate(Bundle savedInstanceState) {
    context = (Activity) mContext;
    SPUtil.putData("isFirst",true);
    // The list order must match the bottom bar items added below, because both use the same index:
    // 0 home, 1 category, 2 mine.
    fragmentList = new ArrayList<>();
    fragmentList.add(new HomeFragment());
    fragmentList.add(new CategoryFragment());
    fragmentList.add(new MyFragment());
    vp_main = (AbViewPager) findViewById(R.id.vp_main);
    vp_main.setPagingEnabled(false);
    vp_main.setAdapter(new MainPagerAdapter(getSupportFragmentManager(), vp_main, fragmentList));
    BaseFragment frg = (BaseFragment) fragmentList.get(0);
    // ViewPager does not call onPageSelected for the initial page, so the first fragment is told
    // it is shown here.
    frg.onShow2User();
    vp_main.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }
      @Override
      public void onPageSelected(int index) {
        // bottomBar is assigned only further down, but this listener runs only on later page
        // changes, by which time it is set.
        bottomBar.setCurrentItem(index);
        BaseFragment frg = (BaseFragment) fragmentList.get(index);
        frg.onShow2User();
      }
      @Override
      public void onPageScrollStateChanged(int state) {
      }
    });
    // A limit of 3 exceeds the two neighbours any page can have, so all three fragments stay alive
    // when switching tabs.
    vp_main.setOffscreenPageLimit(3);
    bottomBar = (BottomBar) findViewById(R.id.bottomBar);
    
    bottomBar.setTextColor(R.color.bottom_menu_text, R.color.black);
    bottomBar.addItem("首页", R.drawable.shouye, R.drawable.shouye_check);
    bottomBar.addItem("视频教学", R.drawable.video, R.drawable.video_check);
    myItem = bottomBar.addItem("我的", R.drawable.me, R.drawable.me_check);
    bottomBar.setCurrentItem(0);
    bottomBar.setOnCheckedChangeListener(new BottomBar.OnCheckedChangeListener() {
      @Override
      public void onChange(int index) {
        hideInputMethod();
        vp_main.setCurrentItem(index, false);
      }
    });

    showUpdate();

    initPermission();
  }

  private void initPermission(){
    // Request code 100 links this request to the methods annotated with PermissionSuccess and
    // PermissionFail for the same code.
    PermissionGen.with(this)
            .addRequestCode(100)
            .permissions(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            .request();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Forwards the result to PermissionGen, which picks the annotated method for the request code.
    PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  @PermissionSuccess(requestCode = 100)
  public void onStoragePermissionGranted(){
  }

  @PermissionFail(requestCode = 100)
  public void onStoragePermissionDenied(){

  }

  /**
   * Receives the category posted by HomeFragment's CatAdapter under this tag. It selects tab 1 and
   * scrolls the pager there; the cat value itself is not used.
   */
  @Subcriber(tag = "category_click")
  private void onCategoryClick(IndexCatResult.IndexCat cat){
    bottomBar.setCurrentItem(1);
    vp_main.setCurrentItem(1,true);
  }

  @Override
  public void onApiCompleted() {
  }

  @Override
  public void onClick(View v) {

  }
  long backPressTime;
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode ==KeyEvent.KEYCODE_BACK) {
      long current = System.currentTimeMillis();
      // Worked case: the first press at 10000 ms shows the toast and stores 10000. A second press
      // at 11500 is only 1500 ms later, so the app exits. A second press at 12500 would instead
      // show the toast again.
      if(current - backPressTime >2000){
        backPressTime = current;
        showToast("再次按返回键退出程序");
      }else{
        APPManager.getInstance().exit();
      }
      // Back is always consumed here, so the default back handling never runs for this activity.
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onTitleRightClick() {

  }

  @Override
  protected void onResume() {
    super.onResume();
    checkNewMessage();
  }

  @Override
  protected void onDestroy() {
    if (context == this) {
      context = null;
    }
    super.onDestroy();
  }
  public void checkNewMessage(){
    APIParams params = new APIParams();
    params.put("token",getToken());
    // A page of size 1 on page 1 asks only for the first announcement in the list.
    params.put("pageNo",1);
    params.put("pageSize",1);
    APIManager.getInstance().doPost("http://app.video-host.example/open/platformAnnc/getPlatformAnncList", params, this);
  }
  @APICallback(bean = GongGaoBean.class, url = "http://app.video-host.example/open/platformAnnc/getPlatformAnncList")
  public void OnGetGongGao(APIResponse resp, boolean isSuccess) {
    if(isSuccess){
      GongGaoBean bean = (GongGaoBean) resp.getData();
      List<GongGaoBean.GongGaoDataBean> list = bean.getDatas().getRows();
      // An empty list or a failed call changes nothing, so the hint keeps its previous state.
      if(list!=null&&list.size()>0){
        GongGaoBean.GongGaoDataBean data = list.get(0);
        // An empty id hides the dot but posts no event, so listeners keep their last state.
        if(TextUtils.isEmpty(data.getId())){
          myItem.hideHint();
        }else{
          // The dot shows only when the newest id differs from the id stored in GongGaoPref; the
          // "true" or "false" string is sent to subscribers of the new_message_hint tag.
          if(data.getId().equals(new GongGaoPref().getLatestID())){
            myItem.hideHint();
            EventBus.getDefault().post("false","new_message_hint");
          }else{
            myItem.showHintPoint();
            EventBus.getDefault().post("true","new_message_hint");
          }
        }
      }
    }
  }

  private void showUpdate() {
    // The dialog is shown only when the app-wide upgrade flag is set and beforbk is false.
    if (App.getApp().upgrade) {
      if (!App.getApp().beforbk) {
        App.getApp().mUpdateManager.showUpdateDialog(this);
      }
    }
  }
}
