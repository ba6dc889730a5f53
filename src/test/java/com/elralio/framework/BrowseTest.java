/*
 * Browsing tests: start and update, the home page with banner, categories and lists, the offline
 * cache, and the video tab's search, three-level category popup, sorting, paging and stale-answer
 * handling. Each test reaches the screen through a helper, videoTab or start, and then waits on
 * list counts or titles read straight from the adapters. Rows are built through getView, so taps
 * on them run the adapter's handlers without the list having laid them out. Counts such as 15, 4,
 * 3 and 1 are the backend's seeded data for each query.
 */
package com.elralio.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elralio.framework.common.BaseActivity;
import com.elralio.framework.lib.widget.pulltorefresh.PullToRefreshListView;
import com.elralio.framework.ui.login.WelcomeActivity;
import com.elralio.framework.ui.main.ActActivity;
import com.elralio.framework.ui.main.CategoryFragment;
import com.elralio.framework.ui.main.MainActivity;
import com.elralio.framework.ui.main.MainPagerAdapter;
import com.elralio.framework.ui.main.VideoDetailActivity;
import com.elralio.framework.ui.mine.SettingActivity;
import com.elralio.framework.utils.update.NotificationUpdateActivity;
import com.elralio.meizhuang.R;

import java.io.File;
import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Start, update, home page and video list; then the rules of the video list's answers and sorting. */
public class BrowseTest extends AppTestBase {

    @Test
    public void startOpensMainWithThreeTabs() {
        MainActivity main = start();
        View bar = main.findViewById(R.id.bottomBar);
        for (String tab : new String[] {"首页", "视频教学", "我的"}) {
            assertTrue(tab, findText(bar, tab) != null);
        }
        // With the published version matching the app's, no dialog may appear at start.
        assertNull("same version: no update dialog", ShadowDialog.getLatestDialog());

        // a wifi-only tablet has no mobile network at all
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null mobile entry and a connected wifi entry model a device with no mobile network at
        // all; the broadcast makes the app re-read the state.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // The app must record the type as "2" for this state without failing on the missing mobile
        // info.
        assertEquals("2", BaseActivity.NETWORKTYPE);
    }

    @Test
    public void newerVersionIsOfferedAtStartAndInSettingsAndTheApkIsInstalled() {
        SettingActivity settings = launch(SettingActivity.class);
        settings.findViewById(R.id.setting_version).performClick();
        waitUntil("the latest-version toast", () -> "您已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        // Publishing version 1.3 makes the next checks, at start and from settings, offer an
        // update.
        backend.publishVersion("1.3", 4);
        MainActivity main = start();
        // The dialog counts only once it shows on this MainActivity with the 1.3 title, not a
        // dialog left from another screen.
        waitUntil("the update dialog at start", () -> updateDialog(main) != null);
        clickText(updateDialog(main).getWindow().getDecorView(), "现在更新");
        assertEquals(NotificationUpdateActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        settings.findViewById(R.id.setting_version).performClick();
        waitUntil("the update dialog from settings", () -> updateDialog(settings) != null);
        clickText(updateDialog(settings).getWindow().getDecorView(), "现在更新");
        NotificationUpdateActivity update = launch(NotificationUpdateActivity.class, nextStarted(settings));
        // MainActivity's storage permission request is still queued: wait for the newest start to be the install
        waitUntil("the install request", () -> shadowOf(update).peekNextStartedActivity() != null
                && Intent.ACTION_VIEW.equals(shadowOf(update).peekNextStartedActivity().getAction()));
        Intent install = nextStarted(update);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent points at a local file, which must hold the downloaded bytes.
        assertTrue("the apk was downloaded", new File(install.getData().getPath()).length() > 0);
    }

    @Test
    public void homeBannerCategoriesAndListsOpenTheirScreens() {
        MainActivity main = launch(MainActivity.class);
        ListView hot = main.findViewById(R.id.lv_hot);
        AdapterView<?> cats = main.findViewById(R.id.gv_cats);
        ViewPager banner = (ViewPager) ((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0);
        ListView videos = videoList(main);
        // The banner needs its pages and the video tab its first page of 15 before any row is
        // tapped.
        waitUntil("the home page", () -> homeFilled(main) && banner.getChildCount() > 0 && count(videos) == 15);

        row(hot, 0).findViewById(R.id.root).performClick();
        Intent detail = nextStarted(main);
        assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("7", detail.getStringExtra("id")); // the most played one

        banner.getChildAt(0).performClick();
        ActActivity act = launch(ActActivity.class, nextStarted(main));
        WebView web = act.findViewById(R.id.webview);
        waitUntil("the banner's page", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        // The banner opens ActActivity, which loads its page as HTML data into the WebView.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("新娘妆专题"));

        // The third category cell, index 2, is expected to be 护肤.
        View cat = row(cats, 2);
        assertEquals("护肤", text(cat, R.id.tv_name));
        cat.findViewById(R.id.iv_bg).performClick();
        // Tapping a category switches the pager to the video tab, page 1, filtered to its 5
        // videos, and shows the name in the category label.
        waitUntil("the 护肤 videos", () -> count(videos) == 5);
        assertEquals(1, ((ViewPager) main.findViewById(R.id.vp_main)).getCurrentItem());
        assertEquals("护肤", text(main.getWindow().getDecorView(), R.id.tv_cat));
    }

    @Test
    public void homeShowsCachedAnswersWhenOffline() throws Exception {
        MainActivity online = launch(MainActivity.class);
        waitUntil("the home page", () -> homeFilled(online));
        String hottest = title(online.findViewById(R.id.lv_hot), 0);
        // Opening and closing a server socket gives a port where nothing listens, so every request
        // through the proxy fails from here on.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", "" + closed.getLocalPort());
        }
        MainActivity offline = launch(MainActivity.class);
        waitUntil("the cached home page", () -> homeFilled(offline));
        assertEquals(hottest, title(offline.findViewById(R.id.lv_hot), 0));
        // The video list keeps no cache, so offline it has no adapter rows.
        assertEquals("no cache for the video list", 0, count(videoList(offline)));
    }

    @Test
    public void videoListSearchesFiltersByCategoryLevelsAndShowsEmptyState() {
        MainActivity main = videoTab();
        ListView videos = videoList(main);
        // Each keyword replaces the previous query: 新娘 gives 3 rows, 口红 none, and the clear button
        // brings back all 15.
        type(main, R.id.et_search, "新娘");
        waitUntil("the search answer", () -> count(videos) == 3);
        type(main, R.id.et_search, "口红");
        waitUntil("the empty state", () -> main.findViewById(R.id.iv_empty).isShown());
        assertFalse(main.findViewById(R.id.lv_video).isShown());
        main.findViewById(R.id.iv_clear).performClick();
        waitUntil("all videos again", () -> main.findViewById(R.id.lv_video).isShown() && count(videos) == 15);

        main.findViewById(R.id.ll_cat).performClick();
        // The popup is read from the application, where Robolectric records the latest popup
        // window.
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Levels are picked in order, each narrowing the list: 造型 then 新娘妆 gives 3 videos, then 中式
        // gives 1.
        pick(pop, R.id.lv_cat1, "造型");
        pick(pop, R.id.lv_cat2, "新娘妆");
        waitUntil("the 新娘妆 videos", () -> count(videos) == 3);
        pick(pop, R.id.lv_cat3, "中式");
        waitUntil("the 中式 videos", () -> count(videos) == 1);
        assertEquals("中式新娘妆", title(videos, 0));

        main.findViewById(R.id.ll_cat).performClick();
        // 查看全部 on the first level drops the filter and resets the label to 分类.
        pick(pop, R.id.lv_cat1, "查看全部");
        waitUntil("all videos after 查看全部", () -> count(videos) == 15);
        assertEquals("分类", text(main.getWindow().getDecorView(), R.id.tv_cat));
    }

    @Test
    public void categoryPopupKeepsEachLevelsListsAndTheChosenHighlight() {
        MainActivity main = videoTab();
        ListView videos = videoList(main);
        main.findViewById(R.id.ll_cat).performClick();
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        AdapterView<?> cat2 = pop.findViewById(R.id.lv_cat2), cat3 = pop.findViewById(R.id.lv_cat3);
        pick(pop, R.id.lv_cat1, "护肤");
        pick(pop, R.id.lv_cat2, "保养");
        waitUntil("the 保养 videos", () -> count(videos) == 2);
        pick(pop, R.id.lv_cat3, "面膜");
        waitUntil("the 面膜 videos", () -> count(videos) == 1);
        View chosen = row(cat3, 0).findViewById(R.id.tv_name);
        // The chosen third-level row is painted with the cat_3_choice_bg colour.
        assertEquals(main.getResources().getColor(R.color.cat_3_choice_bg), ((ColorDrawable) chosen.getBackground()).getColor());

        // a top category switched to, then a third level picked straight away: the popup keeps that top's lists
        main.findViewById(R.id.ll_cat).performClick();
        pick(pop, R.id.lv_cat1, "彩妆");
        assertEquals("底妆 粉底", text(row(cat2, 0), R.id.tv_name) + " " + text(row(cat3, 0), R.id.tv_name));
        pick(pop, R.id.lv_cat3, "遮瑕");
        waitUntil("the 遮瑕 videos", () -> count(videos) == 1);
        main.findViewById(R.id.ll_cat).performClick();
        // Reopening the popup still shows the second level of 彩妆, the top category of the last
        // pick.
        assertEquals("底妆", text(row(cat2, 0), R.id.tv_name));
    }

    @Test
    public void sortingStartsDescendingReversesOnSecondTapAndResetsOnSwitch() {
        MainActivity main = videoTab();
        ListView videos = videoList(main);
        // The first tap on a sort sorts descending and the second reverses it; switching to
        // another sort starts it descending again.
        main.findViewById(R.id.ll_hot).performClick();
        waitUntil("most played first", () -> "洁面的正确步骤".equals(title(videos, 0)));
        main.findViewById(R.id.ll_hot).performClick();
        // After reversing, the row at index 1 is checked.
        waitUntil("least played first", () -> "双眼皮贴与眼妆".equals(title(videos, 1)));
        main.findViewById(R.id.ll_xiaoliang).performClick();
        waitUntil("most sold first", () -> "眼线的五种画法".equals(title(videos, 0)));
        // The sales figure is shown on the row as the count followed by 人学过.
        assertEquals("88人学过", text(row(videos, 0), R.id.tv_sale_num));
        main.findViewById(R.id.ll_zbtj).performClick();
        waitUntil("recommended first", () -> "中式新娘妆".equals(title(videos, 0)));
    }

    @Test
    public void listAnswersPageRefreshAndIgnoreStaleKeywords() {
        MainActivity main = videoTab();
        ListView videos = videoList(main);
        PullToRefreshListView pull = main.findViewById(R.id.lv_video);
        CategoryFragment list = (CategoryFragment) ((MainPagerAdapter) ((ViewPager) main.findViewById(R.id.vp_main))
                .getAdapter()).getItem(1);
        // The fragment's pull-up handler is called directly; page 2 adds 3 rows to the first 15,
        // giving 18.
        list.onPullUpToRefresh(pull);
        waitUntil("page 2 appended", () -> count(videos) == 18);
        // A further page-up gets no rows: the list stays at 18 and a toast says there is no more
        // data.
        list.onPullUpToRefresh(pull);
        waitUntil("no more data", () -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(18, count(videos));
        // Pulling down reloads page 1, which replaces the 18 rows with 15.
        pullDown(pull);
        waitUntil("page 1 replacing the list", () -> count(videos) == 15);

        // typed quickly: the 新娘 answer arrives for an outdated keyword and must be dropped
        type(main, R.id.et_search, "新娘");
        type(main, R.id.et_search, "口红");
        // Waits 2 s of real time for both answers; the 新娘 answer must not replace the list, which
        // still holds the full first page while the empty state for 口红 shows.
        long end = System.currentTimeMillis() + 2000;
        waitUntil("both answers", () -> System.currentTimeMillis() > end);
        assertTrue(main.findViewById(R.id.iv_empty).isShown());
        assertEquals("男士基础护肤", title(videos, 0));
        assertEquals(15, count(videos));
    }

    /**
     * Waits on the welcome screen's start rather than a fixed delay, then checks that the welcome
     * screen finished.
     */
    private MainActivity start() {
        WelcomeActivity welcome = launch(WelcomeActivity.class);
        waitUntil("the main screen", () -> shadowOf(welcome).peekNextStartedActivity() != null);
        MainActivity main = launch(MainActivity.class, nextStarted(welcome));
        assertTrue(welcome.isFinishing());
        return main;
    }

    /**
     * The second bottom-bar child is the video tab; the first page must hold 15 rows before the
     * test goes on.
     */
    private static MainActivity videoTab() {
        MainActivity main = launch(MainActivity.class);
        ((ViewGroup) main.findViewById(R.id.bottomBar)).getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.vp_main)).getCurrentItem());
        waitUntil("the first page", () -> count(videoList(main)) == 15);
        return main;
    }

    private static ListView videoList(MainActivity main) {
        // The pull-to-refresh view wraps the real ListView, whose adapter holds the rows.
        return ((PullToRefreshListView) main.findViewById(R.id.lv_video)).getRefreshableView();
    }

    private static boolean homeFilled(MainActivity main) {
        // Each of the three home lists is expected to hold 4 rows.
        return count(main.findViewById(R.id.lv_hot)) == 4 && count(main.findViewById(R.id.lv_xinkec)) == 4
                && count(main.findViewById(R.id.gv_cats)) == 4;
    }

    private static int count(View list) {
        AdapterView<?> v = (AdapterView<?>) list;
        // A list with no adapter yet counts as 0, so polls can run before the first answer
        // arrives.
        return v.getAdapter() == null ? 0 : v.getAdapter().getCount();
    }

    private static View row(AdapterView<?> list, int i) {
        // Builds a fresh row with no view to reuse; it shows what the adapter would display at
        // this position, not the view on screen.
        return list.getAdapter().getView(i, null, list);
    }

    private static String title(View list, int i) {
        AdapterView<?> v = (AdapterView<?>) list;
        // Returns null while the list has too few rows, so polls on a title do not throw before
        // the list fills.
        return count(v) > i ? text(row(v, i), R.id.tv_title) : null;
    }

    /** Taps the row showing this name in one level of the category popup. */
    private static void pick(View popup, int listId, String name) {
        // The first row whose name matches is tapped; if none matches, the test fails.
        AdapterView<?> list = popup.findViewById(listId);
        for (int i = 0; i < count(list); i++) {
            View row = row(list, i);
            if (name.equals(text(row, R.id.tv_name))) {
                row.findViewById(R.id.tv_name).performClick();
                return;
            }
        }
        fail("no category " + name);
    }

    /** The update dialog shown over this screen, or null. */
    private static Dialog updateDialog(Activity owner) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Matches only a dialog whose base context is the owner, which is showing and shows the
        // 更新提示1.3 title, so an older dialog from another screen is not taken.
        return d != null && ((ContextWrapper) d.getContext()).getBaseContext() == owner && d.isShowing()
                && findText(d.getWindow().getDecorView(), "更新提示1.3") != null ? d : null;
    }
}
