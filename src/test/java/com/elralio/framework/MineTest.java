/*
 * Drives the 我的 screens under Robolectric and checks them against the backend, which the tests
 * also query over HTTP. It covers the purchase-record edit and delete rules, the own-comment list
 * and its link to a video, and announcements with their two date formats. It also covers cache
 * clearing and logout, feedback, the about text, the CommonUtils date helpers, empty lists and
 * pull-down refresh. Most tests call login() first, launch a screen and wait for its list. They
 * then act through clicks and dialogs, and check both the views and the backend replies from post.
 * Those replies are compared on their "code" field, where 1000 is the accepted answer.
 */
package com.elralio.framework;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.elralio.framework.common.Session;
import com.elralio.framework.core.cache.PreferencesManager;
import com.elralio.framework.db.pref.GongGaoPref;
import com.elralio.framework.lib.widget.pulltorefresh.PullToRefreshListView;
import com.elralio.framework.ui.login.LoginActivity;
import com.elralio.framework.ui.main.VideoDetailActivity;
import com.elralio.framework.ui.mine.AboutUsActivity;
import com.elralio.framework.ui.mine.BuyRecordActivity;
import com.elralio.framework.ui.mine.CurDetailActivity;
import com.elralio.framework.ui.mine.GongGaoActivity;
import com.elralio.framework.ui.mine.GongGaoDetailActivity;
import com.elralio.framework.ui.mine.PingLunActivity;
import com.elralio.framework.ui.mine.SettingActivity;
import com.elralio.framework.ui.mine.TousuActivity;
import com.elralio.framework.utils.CommonUtils;
import com.elralio.meizhuang.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** 我的 → 购买记录, 评论, 公告, 设置, 意见反馈, 关于我们; their date texts, the delete rules and the empty lists. */
public class MineTest extends AppTestBase {
    /**
     * Titles of two purchases of the logged-in account. ACTIVE shows 25 days left and its comment
     * row opens video 4; EXPIRED shows 已过期. row() finds list rows by these texts.
     */
    private static final String ACTIVE = "眼线的五种画法", EXPIRED = "遮瑕技巧全解析";

    @Test
    public void purchaseRecordsEditAndDeleteExpired() {
        login();
        BuyRecordActivity a = launch(BuyRecordActivity.class);
        View root = a.getWindow().getDecorView();
        waitUntil("the records", () -> findText(root, EXPIRED) != null);
        ListView lv = ((PullToRefreshListView) a.findViewById(R.id.buy_record_lv)).getRefreshableView();
        // VideoTest sees the same 25 days as 还可以观看25天 on video 4.
        assertNotNull(findText(row(lv, ACTIVE), "25天"));
        assertNotNull(findText(row(lv, EXPIRED), "已过期"));
        assertFalse(a.findViewById(R.id.delect).isShown());

        a.findViewById(R.id.llRight).performClick();
        // idle() runs the tasks the click posted to the main looper, so the delete button and 取消
        // are visible before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.findViewById(R.id.delect).isShown());
        assertNotNull(findText(root, "取消"));
        row(lv, ACTIVE).findViewById(R.id.iv_zbtj).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(findText(dialogView(), "视频未过期，无法删除哦！"));
        clickText(dialogView(), "确定");
        // The refused box stays unticked, so the next delete press still has nothing selected and
        // asks for a choice.
        assertFalse(((CheckBox) row(lv, ACTIVE).findViewById(R.id.iv_zbtj)).isChecked());

        a.findViewById(R.id.delect).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(findText(dialogView(), "请选择要删除的视频"));
        clickText(dialogView(), "确定");

        row(lv, EXPIRED).findViewById(R.id.iv_zbtj).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((CheckBox) row(lv, EXPIRED).findViewById(R.id.iv_zbtj)).isChecked());
        a.findViewById(R.id.delect).performClick();
        waitUntil("the delete", () -> findText(dialogView(), "删除成功") != null);
        assertNull(findText(root, EXPIRED));
        assertNotNull(findText(root, ACTIVE));

        // A fresh screen reloads from the backend, so EXPIRED missing here shows the delete was
        // stored and not only dropped from the adapter.
        BuyRecordActivity again = launch(BuyRecordActivity.class);
        View root2 = again.getWindow().getDecorView();
        waitUntil("the records again", () -> findText(root2, ACTIVE) != null);
        assertNull(findText(root2, EXPIRED));
    }

    @Test
    public void myCommentsListAndOpenVideo() {
        login();
        PingLunActivity a = launch(PingLunActivity.class);
        View root = a.getWindow().getDecorView();
        waitUntil("the comments", () -> findText(root, "讲得很细，猫眼终于画对称了。") != null);
        assertNull(findText(root, "节奏有点快，多看几遍就会了。"));
        // Without draining the intents queued earlier, nextStarted would return one of those
        // instead of the row click's.
        while (shadowOf(a).getNextStartedActivity() != null) {
            // drop the screens the login opened
        }
        row(((PullToRefreshListView) a.findViewById(R.id.pinglun_record_lv)).getRefreshableView(), ACTIVE).performClick();
        Intent next = nextStarted(a);
        assertEquals(VideoDetailActivity.class.getName(), next.getComponent().getClassName());
        // The row passes the video id to the detail screen as the string extra "id".
        assertEquals("4", next.getStringExtra("id"));
    }

    @Test
    public void announcementsNewestFirstAndDetail() {
        GongGaoActivity a = launch(GongGaoActivity.class);
        ListView lv = ((PullToRefreshListView) a.findViewById(R.id.lv)).getRefreshableView();
        // Three children means the whole seeded list is laid out, newest first, in the order of
        // titles.
        waitUntil("the announcements", () -> lv.getChildCount() == 3);
        String[] titles = {"新课程更新", "学习币充值说明", "平台上线公告"};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], text(lv.getChildAt(i), R.id.gonggao_title));
        }
        // Row 0 is dated today and shows only HH:mm, while row 1 shows the full date. These are
        // the isToday split and the two formatters checked in dateTexts.
        assertTrue(text(lv.getChildAt(0), R.id.gonggao_time).matches("\\d\\d:\\d\\d"));
        assertTrue(text(lv.getChildAt(1), R.id.gonggao_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        // Loading the list stores 3, the id of the newest announcement, in GongGaoPref.
        assertEquals("3", new GongGaoPref().getLatestID());

        lv.getChildAt(0).performClick();
        // The intent from the row click is launched as is, so the detail screen gets the same
        // extras.
        GongGaoDetailActivity d = launch(GongGaoDetailActivity.class, nextStarted(a));
        waitUntil("the detail", () -> text(d.getWindow().getDecorView(), R.id.detail_title).equals("新课程更新"));
        assertTrue(text(d.getWindow().getDecorView(), R.id.detail_time).matches("\\d\\d:\\d\\d"));
        assertEquals("本周新增派对烟熏妆与男士基础护肤。", text(d.getWindow().getDecorView(), R.id.detail_content).trim());
    }

    @Test
    public void settingsClearCacheAndLogout() throws Exception {
        login();
        File dir = ImageLoaderUtil.getImageLoader().getDiscCache().getDirectory();
        // mkdirs makes sure the cache directory exists before the file is written into it.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "cached.png"))) {
            // 3 * 1024 * 1024 = 3145728 zero bytes, which the screen shows as 3MB.
            out.write(new byte[3 * 1024 * 1024]);
        }
        SettingActivity a = launch(SettingActivity.class);
        assertEquals("3MB", text(a.findViewById(android.R.id.content), R.id.setting_Memory));
        a.findViewById(R.id.setting_clear).performClick();
        // idleFor advances the looper clock by 600 ms, so work the clear button posted with a
        // delay also runs; idle() alone runs only tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("0KB", text(a.findViewById(android.R.id.content), R.id.setting_Memory));

        String token = PreferencesManager.getInstance("token").get("token");
        assertEquals(1000, post("/notOpen/userinfo/getUserInfo", "token", token).get("code").getAsInt());
        a.findViewById(R.id.setting_exit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(findText(dialogView(), "确定退出应用吗?"));
        // clickable picks the TextView whose whole text is 退出 and that has a click listener, so a
        // label without a listener is skipped.
        clickable(dialogView(), "退出").performClick();
        waitUntil("the logout", a::isFinishing);
        assertNull(Session.getInstance().getUserInfo());
        // 9001 for the old token shows that logout ended it on the backend as well as clearing
        // Session.
        assertEquals(9001, post("/notOpen/userinfo/getUserInfo", "token", token).get("code").getAsInt());
    }

    @Test
    public void feedbackCounterEmptyCheckAndSend() {
        TousuActivity a = launch(TousuActivity.class);
        a.findViewById(R.id.fankui_submit).performClick();
        assertEquals("请输入您的意见", ShadowToast.getTextOfLatestToast());
        type(a, R.id.fankui_et, "课程很实用");
        // 课程很实用 is five characters, so fankui_num reads 5.
        assertEquals("5", text(a.findViewById(android.R.id.content), R.id.fankui_num));
        a.findViewById(R.id.fankui_submit).performClick();
        waitUntil("the feedback", a::isFinishing);
        assertEquals("投诉成功，我们会认真听取您的意见", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutUsVersionAndPlatformText() {
        AboutUsActivity a = launch(AboutUsActivity.class);
        View root = a.findViewById(android.R.id.content);
        assertEquals("版本号1.2.3", text(root, R.id.about_version));
        waitUntil("the platform text", () -> text(root, R.id.about_content).contains("化妆培训视频平台"));
    }

    @Test
    public void dateTexts() {
        long now = System.currentTimeMillis();
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        assertTrue(CommonUtils.isToday("" + now));
        assertTrue(CommonUtils.isToday("" + midnight.getTimeInMillis()));
        assertFalse(CommonUtils.isToday("" + (midnight.getTimeInMillis() - 1)));
        // Exactly one day back: 24 × 3600 × 1000 = 86400000 ms.
        assertFalse(CommonUtils.isToday("" + (now - 24L * 3600 * 1000)));
        assertFalse(CommonUtils.isToday("abc"));
        // Calendar months count from 0, so JANUARY is passed as the constant. Day 5, hour 9 and
        // minute 7 check the zero padding: 9:07 must print as 09:07.
        long t = new GregorianCalendar(2024, Calendar.JANUARY, 5, 9, 7).getTimeInMillis();
        assertEquals("2024-01-05 09:07", CommonUtils.getFormatTime(t));
        assertEquals("09:07", CommonUtils.getSYSDateHourStr(t));
        assertEquals("2024-01-05", CommonUtils.getSYSDateStr(t));
    }

    @Test
    public void backendRefusesUnexpiredAndOthersPurchases() throws Exception {
        // the screen never sends these ids (the check box refuses them), so ask with the screen's token directly
        login();
        String token = PreferencesManager.getInstance("token").get("token");
        String del = "/notOpen/videoBuyRecord/deleteVideoBuyRecord";
        assertNotEquals(1000, post(del, "token", token, "ids", "1").get("code").getAsInt());
        assertNotEquals(1000, post(del, "token", token, "ids", "3").get("code").getAsInt());
        BuyRecordActivity a = launch(BuyRecordActivity.class);
        View root = a.getWindow().getDecorView();
        // Both own titles still show afterwards, so neither refused request removed one of this
        // account's records.
        waitUntil("the records", () -> findText(root, EXPIRED) != null && findText(root, ACTIVE) != null);
        // A second client gets a fresh token from /open/getToken and logs it in as the other
        // account, so it can read that account's list.
        String other = post("/open/getToken").get("datas").getAsString();
        post("/open/userinfo/login", "token", other, "loginName", "13900139000", "password", "654321");
        JsonObject list = post("/notOpen/videoBuyRecord/getVideoBuyRecordList", "token", other).getAsJsonObject("datas");
        assertEquals("3", list.getAsJsonArray("rows").get(0).getAsJsonObject().get("id").getAsString());
    }

    @Test
    public void newUserSeesEmptyRecordsAndComments() throws Exception {
        String phone = "13700137000";
        post("/open/sendMessage/sendMessage", "p", phone, "bizcode", "register");
        post("/open/userinfo/register", "loginName", phone, "password", PASSWORD, "smscode", backend.smsCode(phone));
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.login_tel_edit, phone);
        type(login, R.id.login_pwd_edit, PASSWORD);
        login.findViewById(R.id.login_lg_bt).performClick();
        waitUntil("login", () -> Session.getInstance().getUserInfo() != null);

        Activity buy = launch(BuyRecordActivity.class);
        waitUntil("no records", () -> findText(buy.getWindow().getDecorView(), "暂无购买记录") != null);
        assertNull(findText(buy.getWindow().getDecorView(), "编辑"));
        Activity comments = launch(PingLunActivity.class);
        waitUntil("no comments", () -> findText(comments.getWindow().getDecorView(), "暂无评论") != null);
        // Announcements are withdrawn first, since the seeded ones would otherwise fill the list.
        backend.withdrawAnnouncements();
        Activity anncs = launch(GongGaoActivity.class);
        waitUntil("no announcements", () -> findText(anncs.getWindow().getDecorView(), "暂无公告") != null);
        // An empty first page shows 暂无公告 and must not also toast 没有更多数据.
        assertNotEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pullDownShowsNewRowsWhenTheFullFirstPageKeepsItsSize() throws Exception {
        login();
        String token = PreferencesManager.getInstance("token").get("token");
        for (int i = 0; i < 10; i++) {
            post("/notOpen/comment/saveComment", "token", token, "videoId", "4", "star", "5", "content", "c" + i);
            // Each shareGiving call for a different video adds a coin record to
            // CurDetailActivity's list.
            post("/notOpen/userinfo/shareGiving", "token", token, "type", "1", "videoId", "" + (i + 1));
            backend.postAnnouncement("公告" + i);
        }
        Activity comments = launch(PingLunActivity.class), records = launch(CurDetailActivity.class), anncs = launch(GongGaoActivity.class);
        PullToRefreshListView[] lists = {comments.findViewById(R.id.pinglun_record_lv),
                records.findViewById(R.id.cur_detail_lv), anncs.findViewById(R.id.lv)};
        for (PullToRefreshListView l : lists) {
            waitUntil("a full first page", () -> l.getRefreshableView().getAdapter() != null && l.getRefreshableView().getCount() == 10);
        }
        post("/notOpen/comment/saveComment", "token", token, "videoId", "4", "star", "5", "content", "最新评论");
        // Buying video 17 adds a spend record shown as -10 in the money column.
        post("/notOpen/userinfo/curBuyVideo", "token", token, "videoId", "17");
        backend.postAnnouncement("最新公告");
        // newest[i] and ids[i] belong to lists[i]: the text that row 0 must show and the view that
        // holds it.
        String[] newest = {"最新评论", "-10", "最新公告"};
        int[] ids = {R.id.teacher, R.id.money, R.id.gonggao_title};
        for (int i = 0; i < 3; i++) {
            ListView lv = lists[i].getRefreshableView();
            String want = newest[i];
            int id = ids[i];
            pullDown(lists[i]);
            // getView(0, null, lv) draws row 0 from the adapter's data, so the check follows the
            // refreshed data and not an old child view.
            waitUntil(want, () -> want.equals(text(lv.getAdapter().getView(0, null, lv), id)));
        }
    }

    /** The list row showing this title. */
    private static View row(ListView lv, String title) {
        // Only laid-out children are searched, so a row scrolled out of view is not found and an
        // AssertionError names the title.
        for (int i = 0; i < lv.getChildCount(); i++) {
            if (findText(lv.getChildAt(i), title) != null) {
                return lv.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * Depth-first search for a TextView whose whole text equals text and that has a click
     * listener; returns the first match or null.
     */
    private static View clickable(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.hasOnClickListeners()) {
            return v;
        }
        // For a leaf view the instanceof test ends the loop before it starts.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = clickable(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A form POST to the backend (through the proxy, as the app's requests go). */
    private static JsonObject post(String path, String... kv) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://app.example" + path).openConnection();
        c.setDoOutput(true);
        StringBuilder body = new StringBuilder();
        // kv holds name, value pairs, and an odd length makes kv[i + 1] throw. Values are
        // URL-encoded as UTF-8, names are not; for example "token", t, "ids", "1" gives
        // token=t&ids=1.
        for (int i = 0; i < kv.length; i += 2) {
            body.append(i > 0 ? "&" : "").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        // setDoOutput(true) plus writing the body makes HttpURLConnection send a POST.
        c.getOutputStream().write(body.toString().getBytes(UTF_8));
        // For an HTTP error status getInputStream throws IOException, so post fails instead of
        // returning a body; the reply must be a JSON object.
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), UTF_8)).getAsJsonObject();
        }
    }
}
