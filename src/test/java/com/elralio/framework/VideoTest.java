/*
 * Drives the video detail, comment, share, profile and coin screens under Robolectric, and checks
 * each rule against the backend read back over HTTP. Screens open through start, which builds them
 * under APIManager's lock and records their controllers so closeScreens can destroy them after
 * each test. open goes through VideoDetailActivity.openDetail and waits for the title. api, me,
 * video and commentsOnBackend query the backend with the app's stored token. drainStarted empties
 * the app's queue of started intents, so nextStarted sees only what the step under test launched.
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

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RatingBar;
import android.widget.VideoView;

import com.elralio.framework.common.Session;
import com.elralio.framework.core.api.APIManager;
import com.elralio.framework.core.cache.PreferencesManager;
import com.elralio.framework.lib.widget.pulltorefresh.PullToRefreshListView;
import com.elralio.framework.ui.login.LoginActivity;
import com.elralio.framework.ui.main.CommentDiaLog;
import com.elralio.framework.ui.main.CommentFragment;
import com.elralio.framework.ui.main.MainActivity;
import com.elralio.framework.ui.main.VideoDetailActivity;
import com.elralio.framework.ui.mine.CurDetailActivity;
import com.elralio.framework.ui.mine.MyCurActivity;
import com.elralio.framework.ui.mine.MyInfoActivity;
import com.elralio.framework.ui.mine.UpdateInfoActivity;
import com.elralio.framework.ui.order.PayActivity;
import com.elralio.meizhuang.R;
import com.elralio.stubserver.BackendServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mm.wxpay.WXPayStandIn;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Video detail and purchase, comments, share, profile and coins, and the rules under them. */
public class VideoTest extends AppTestBase {
    /**
     * Tests expect the play path to be PLAY + id + ".mp4?token=" + the stored token.
     */
    private static final String PLAY = "http://app.video-school.example/open/wf/";
    /**
     * Controllers of the screens start has built in this test, in start order; screens.get(0) is
     * the first one.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @After
    public void closeScreens() {
        // 关掉本测试的页面, 免得它们仍登记在 EventBus 上收到下一个测试的事件
        for (ActivityController<?> c : screens) {
            // Every screen start built is torn down, including those opened during login
            // redirects.
            c.pause().stop().destroy();
        }
    }

    @Test
    public void pricedVideoAsksLoginThenChargesCoinsAndPlays() {
        VideoDetailActivity a = open("5");
        assertEquals("清透水光肌打造", text(a, R.id.tv_title));
        assertEquals("讲师:林老师 | 模特:小雨", text(a, R.id.tv_teacher));
        assertEquals("10", text(a, R.id.tv_cur));
        assertEquals("购买后可免费观看30天", text(a, R.id.tv_date));
        // The description goes into the WebView as data, so its text is read from the shadow's
        // last loadDataWithBaseURL.
        assertTrue(shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("保湿打底"));

        tapPlay(a);
        Intent toLogin = nextStarted(a);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        assertTrue(a.isFinishing());
        LoginActivity login = start(LoginActivity.class, toLogin);
        type(login, R.id.login_tel_edit, PHONE);
        type(login, R.id.login_pwd_edit, PASSWORD);
        click(login, R.id.login_lg_bt);
        // peekNextStartedActivity leaves the intent queued, so nextStarted can take it on the next
        // line.
        waitUntil("login", () -> shadowOf(login).peekNextStartedActivity() != null);
        // loaded waits for the title before play is tapped on the new detail screen.
        VideoDetailActivity b = loaded(start(VideoDetailActivity.class, nextStarted(login)));

        tapPlay(b);
        assertNotNull(findText(dialogView(), "学习该视频，需要扣除10个学习币"));
        clickText(dialogView(), "学习");
        waitUntil("the purchase", () -> videoPath(b) != null);
        assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
        assertEquals(PLAY + "5.mp4?token=" + token(), videoPath(b));
        assertEquals("还可以观看30天", text(b, R.id.tv_date));
        // The account starts with 50 coins, so 50 − 10 = 40 after the purchase.
        waitUntil("the coins", () -> Session.getInstance().getUserInfo().getCurNum() == 40);
        waitUntil("the play count", () -> video("5").get("playTimes").getAsInt() == 96);
        assertEquals("1", video("5").get("isBuy").getAsString());
    }

    @Test
    public void freeAndHeldVideosPlayWithoutChargeExpiredOnesMustBeBoughtAgain() {
        VideoDetailActivity free = open("1");
        assertEquals("0", text(free, R.id.tv_cur));
        assertFalse(free.findViewById(R.id.tv_date).isShown());
        tapPlay(free);
        assertEquals(PLAY + "1.mp4?token=" + token(), videoPath(free));
        // open drained the queue first, so null here means play started nothing.
        assertNull("a free video needs no login", shadowOf(free).getNextStartedActivity());
        waitUntil("the play count", () -> video("1").get("playTimes").getAsInt() == 321);

        signIn();
        VideoDetailActivity held = open("4");
        assertEquals("还可以观看25天", text(held, R.id.tv_date));
        tapPlay(held);
        assertEquals(PLAY + "4.mp4?token=" + token(), videoPath(held));
        VideoDetailActivity expired = open("2");
        assertEquals("购买后可免费观看30天", text(expired, R.id.tv_date));
        tapPlay(expired);
        assertNotNull(findText(dialogView(), "学习该视频，需要扣除10个学习币"));
        clickText(dialogView(), "不学习");
        assertNull(videoPath(expired));
        assertEquals(50, me().get("curNum").getAsInt());
    }

    @Test
    public void tooFewCoinsOffersRechargeAndTheBackendRefusesAStaleBalance() {
        signIn();
        VideoDetailActivity a = open("6");
        tapPlay(a);
        assertNotNull(findText(dialogView(), "您目前学习币为50，请前往购买"));
        clickText(dialogView(), "去购买");
        assertEquals(MyCurActivity.class.getName(), nextStarted(a).getComponent().getClassName());

        // 另一台设备上花掉了 40 学习币, 本机的 Session 仍是 50
        for (String id : new String[] {"17", "8", "5", "2"}) {
            // Each purchase must succeed. The four together leave 10 coins on the backend while
            // Session still shows 50, so the app lets the purchase of video 15 go out.
            assertEquals(1000, api("/notOpen/userinfo/curBuyVideo", "videoId=" + id).get("code").getAsInt());
        }
        VideoDetailActivity b = open("15");
        tapPlay(b);
        clickText(dialogView(), "学习");
        // The dialog taken right after 学习 is the request's progress dialog; its closing marks the
        // backend's answer.
        Dialog progress = latestDialog();
        waitUntil("the refusal", () -> !progress.isShowing());
        assertNull(videoPath(b));
        assertNotEquals("购买成功", ShadowToast.getTextOfLatestToast());
        // The refused purchase neither charges coins nor marks the video as bought.
        assertEquals(10, me().get("curNum").getAsInt());
        assertEquals("0", video("15").get("isBuy").getAsString());
    }

    @Test
    public void commentsListAddAndDeleteOwn() {
        signIn();
        VideoDetailActivity a = open("4");
        ListView l = comments(a);
        waitUntil("the comments", () -> "(2份评价)".equals(count(l)));
        // tv_comment turns to the comment tab, where bt_comment is shown.
        click(a, R.id.tv_comment);
        assertTrue(a.findViewById(R.id.bt_comment).isShown());
        assertEquals(5, ((RatingBar) row(l, 0).findViewById(R.id.star)).getProgress());
        assertEquals("节奏有点快，多看几遍就会了。", text(row(l, 1), R.id.tv_content));
        assertEquals("小美", text(row(l, 2), R.id.tv_name));

        click(a, R.id.bt_comment);
        Dialog d = latestDialog();
        d.findViewById(R.id.bt_submit).performClick();
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        EditText content = d.findViewById(R.id.et_content);
        // 120 copies of 字 are set but the field keeps 100, so input is capped at 100 characters
        // before the real text replaces it.
        content.setText(new String(new char[120]).replace('\0', '字'));
        assertEquals(100, content.length());
        ((RatingBar) d.findViewById(R.id.star)).setRating(3);
        content.setText("第三种画法最实用");
        d.findViewById(R.id.bt_submit).performClick();
        waitUntil("the new comment", () -> "(3份评价)".equals(count(l)));
        // The new comment comes first, right under the header.
        View added = row(l, 1);
        assertEquals("第三种画法最实用", text(added, R.id.tv_content));
        assertEquals(3, ((RatingBar) added.findViewById(R.id.star)).getProgress());

        added.findViewById(R.id.tv_del).performClick();
        clickText(dialogView(), "确定");
        waitUntil("the deletion", () -> "(2份评价)".equals(count(l)));
        // After deletion the adapter again holds the header plus two comments, and the backend no
        // longer has the text.
        assertEquals(3, l.getAdapter().getCount());
        assertFalse(commentsOnBackend("4").contains("第三种画法最实用"));
    }

    @Test
    public void commentingNeedsLoginAndStudyAndDeletingOnlyOwn() {
        // Logged out, 评价 asks to log in. Logged in without a purchase of video 5, the comment tab
        // is refused. Pressing the hidden delete of another user's comment is refused by the
        // backend.
        VideoDetailActivity a = open("4");
        waitUntil("the comments", () -> comments(a).getAdapter().getCount() == 3);
        click(a, R.id.tv_comment);
        click(a, R.id.bt_comment);
        assertNotNull(findText(dialogView(), "您尚未登录，请您登录后进行评价"));
        clickText(dialogView(), "去登录");
        // The login intent carries the detail's intent as the parcelable extra sourceIntent, with
        // id 4 inside.
        assertEquals("4", ((Intent) nextStarted(a).getParcelableExtra("sourceIntent")).getStringExtra("id"));

        signIn();
        VideoDetailActivity b = open("5");
        waitUntil("no comments", () -> "(0份评价)".equals(count(comments(b))));
        click(b, R.id.tv_comment);
        assertNotNull(findText(dialogView(), "您尚未学习过此视频，请您学习后评价"));
        clickText(dialogView(), "确定");
        assertEquals(0, ((ViewPager) b.findViewById(R.id.vp_detail)).getCurrentItem());

        VideoDetailActivity c = open("4");
        ListView l = comments(c);
        waitUntil("the comments", () -> l.getAdapter().getCount() == 3);
        // Row 1 is another user's comment with its delete hidden; row 2 is this account's own.
        assertEquals(View.INVISIBLE, row(l, 1).findViewById(R.id.tv_del).getVisibility());
        assertEquals(View.VISIBLE, row(l, 2).findViewById(R.id.tv_del).getVisibility());
        // 绕过隐藏的按钮删别人的评价: 后台拒绝, 列表不变
        row(l, 1).findViewById(R.id.tv_del).performClick();
        clickText(dialogView(), "确定");
        Dialog progress = latestDialog();
        waitUntil("the refusal", () -> !progress.isShowing());
        assertEquals("(2份评价)", count(l));
        assertEquals(3, l.getAdapter().getCount());
        assertTrue(commentsOnBackend("4").contains("节奏有点快"));
    }

    @Test
    public void shareAndCommentTappedBeforeTheVideoArrivesDoNothing() {
        signIn();
        VideoDetailActivity.openDetail(RuntimeEnvironment.getApplication(), "4", -1);
        // openDetail starts its intent from the application, so it is read from the application's
        // shadow.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        synchronized (APIManager.getInstance()) {
            VideoDetailActivity a = start(VideoDetailActivity.class, intent);
            click(a, R.id.llRight);
            click(a, R.id.tv_comment);
            click(a, R.id.bt_comment);
            assertFalse(latestDialog() instanceof CommentDiaLog);
        }
    }

    @Test
    public void commentPagesAppendAndEnd() {
        signIn();
        for (int i = 0; i < 15; i++) {
            api("/notOpen/comment/saveComment", "videoId=4&star=4&content=c" + i);
        }
        VideoDetailActivity a = open("4");
        ListView l = comments(a);
        waitUntil("page 1", () -> "(17份评价)".equals(count(l)));
        assertEquals(16, l.getAdapter().getCount());
        // The test takes item 1 of the pager's adapter as the comment fragment and calls its
        // pull-up handler directly, with null for the view.
        CommentFragment f = (CommentFragment) ((FragmentPagerAdapter) ((ViewPager) a.findViewById(R.id.vp_detail)).getAdapter()).getItem(1);
        f.onPullUpToRefresh(null);
        waitUntil("page 2", () -> l.getAdapter().getCount() == 18);
        // c14, saved last, comes first, and the seeded comment ends the list at row 17.
        assertEquals("c14", text(row(l, 1), R.id.tv_content));
        assertEquals("讲得很细，猫眼终于画对称了。", text(row(l, 17), R.id.tv_content));
        f.onPullUpToRefresh(null);
        waitUntil("the end", () -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(18, l.getAdapter().getCount());
        assertEquals("(17份评价)", count(l));
    }

    @Test
    public void shareFromDetailAndMyTabEarnsTheGift() {
        signIn();
        click(open("1"), R.id.llRight);
        shareTo("微信好友");
        MainActivity m = start(MainActivity.class, null);
        clickText(m.getWindow().getDecorView(), "我的");
        click(m, R.id.fenxiang);
        shareTo("微信好友");
        assertEquals(60, me().get("curNum").getAsInt());
    }

    @Test
    public void repeatedOrCancelledShareGivesNothingAndLoggedOutAsksLogin() {
        VideoDetailActivity out = open("1");
        click(out, R.id.llRight);
        assertEquals(LoginActivity.class.getName(), nextStarted(out).getComponent().getClassName());

        signIn();
        VideoDetailActivity a = open("1");
        click(a, R.id.llRight);
        shareTo("微信好友");
        clickText(dialogView(), "确定");
        click(a, R.id.llRight);
        // shareTo is not used for the repeat, since it waits for the gift text that a repeat must
        // not show.
        clickText(dialogView(), "微信好友");
        waitUntil("the answer", () -> findText(dialogView(), "分享成功") != null);
        click(start(MainActivity.class, null), R.id.fenxiang);
        clickText(dialogView(), "取消");
        assertEquals("取消分享", ShadowToast.getTextOfLatestToast());
        assertEquals(55, me().get("curNum").getAsInt());
    }

    @Test
    public void profileFieldsAndAvatarAreSaved() throws Exception {
        signIn();
        MyInfoActivity a = start(MyInfoActivity.class, null);
        assertEquals("小美", text(a, R.id.myinfo_nick_name));
        assertEquals("上海市", text(a, R.id.tv_city));
        click(a, R.id.myinfo_nickName_lay);
        UpdateInfoActivity u = start(UpdateInfoActivity.class, nextStarted(a));
        assertEquals("小美", text(u, R.id.et_value));
        type(u, R.id.et_value, "美妆小美");
        click(u, R.id.llRight);
        waitUntil("the nickname", u::isFinishing);
        // screens.get(0) is MyInfoActivity a; pause().resume() runs its onResume so it shows the
        // saved nickname.
        screens.get(0).pause().resume();
        assertEquals("美妆小美", text(a, R.id.myinfo_nick_name));

        // Value 0 on the first wheel is stored as sex "1" and shown as 男.
        pick(a, R.id.myinfo_sex_lay, 0);
        waitUntil("the sex", () -> "1".equals(Session.getInstance().getUserInfo().getSex()));
        assertFalse("the spinner is gone", latestDialog().isShowing());
        assertEquals("男", text(a, R.id.myinfo_sex));
        // Wheels take year, month and day; 1995, 6, 15 shows as 1995-06-15, so the month wheel
        // holds the calendar month and not a zero-based one.
        pick(a, R.id.ll_birthday, 1995, 6, 15);
        waitUntil("the birthday", () -> !"694224000000".equals(Session.getInstance().getUserInfo().getBirthday()));
        assertEquals("1995-06-15", text(a, R.id.tv_birthday));
        // Wheel values 0 and 1 pick province and city, shown joined as 广东省深圳市.
        pick(a, R.id.ll_city, 0, 1);
        assertEquals("广东省深圳市", text(a, R.id.tv_city));
        waitUntil("the city", () -> "广东省深圳市".equals(Session.getInstance().getUserInfo().getCity()));
        pick(a, R.id.ll_cynx, 8);
        waitUntil("the years", () -> "8".equals(Session.getInstance().getUserInfo().getWorkYears()));
        assertEquals("8年", text(a, R.id.tv_cynx));
        JsonObject me = me();
        assertEquals("美妆小美 1 广东省深圳市 8", me.get("name").getAsString() + " " + me.get("sex").getAsString() + " "
                + me.get("city").getAsString() + " " + me.get("workYears").getAsString());
        // The backend keeps the birthday as epoch milliseconds; formatting them gives back the
        // picked date.
        assertEquals("1995-06-15", new SimpleDateFormat("yyyy-MM-dd").format(new Date(me.get("birthday").getAsLong())));

        grantCamera();
        click(a, R.id.myinfo_head_lay);
        latestDialog().findViewById(R.id.tv_take).performClick();
        Intent take = nextStarted(a);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.getAction());
        // The photo returns no data; the screen then asks for a crop.
        shadowOf(a).receiveResult(take, Activity.RESULT_OK, null);
        Intent crop = nextStarted(a);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop's EXTRA_OUTPUT file URI names where the cropped image must be. The test writes
        // a PNG there itself before answering RESULT_OK.
        File out = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        out.getParentFile().mkdirs();
        try (InputStream in = BackendServer.class.getResourceAsStream("files/avatar.png")) {
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
        // The upload is done once the Session photo URL starts with /upload/, which must match the
        // backend's value.
        waitUntil("the upload", () -> Session.getInstance().getUserInfo().getPhotoUrl().startsWith("/upload/"));
        assertEquals(Session.getInstance().getUserInfo().getPhotoUrl(), me().get("photoUrl").getAsString());
    }

    @Test
    public void profileRefusesEmptyNicknameDeniedCameraAndCancelledPhoto() {
        signIn();
        MyInfoActivity a = start(MyInfoActivity.class, null);
        click(a, R.id.myinfo_nickName_lay);
        UpdateInfoActivity u = start(UpdateInfoActivity.class, nextStarted(a));
        type(u, R.id.et_value, "");
        click(u, R.id.llRight);
        assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(u.isFinishing());

        click(a, R.id.myinfo_head_lay);
        // 用户在系统的权限框里拒绝
        a.onRequestPermissionsResult(100, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("获取权限失败", ShadowToast.getTextOfLatestToast());
        // Drops anything left queued by the refused attempt before the camera is tried again.
        drainStarted();

        grantCamera();
        click(a, R.id.myinfo_head_lay);
        latestDialog().findViewById(R.id.tv_take).performClick();
        shadowOf(a).receiveResult(nextStarted(a), Activity.RESULT_CANCELED, null);
        assertNull("no crop after a cancelled photo", shadowOf(a).getNextStartedActivity());
        // Name and photo on the backend are the seeded ones.
        assertEquals("小美 /static/img/head/avatar.png", me().get("name").getAsString() + " " + me().get("photoUrl").getAsString());
    }

    @Test
    public void coinsRechargeOrderPayUnpaidAndDetails() {
        signIn();
        MyCurActivity a = start(MyCurActivity.class, null);
        assertEquals("50", text(a, R.id.cur_num));
        GridView gv = a.findViewById(R.id.gv_cur_cz);
        waitUntil("the options", () -> gv.getAdapter().getCount() == 4);
        // The option view is drawn from the adapter, and clicking it selects that option before
        // bt_chongzhi.
        View option = gv.getAdapter().getView(1, null, gv);
        assertEquals("30学习币", text(option, R.id.cur_buy_num));
        assertEquals("￥30", text(option, R.id.cur_buy_much));
        option.performClick();
        click(a, R.id.bt_chongzhi);
        waitUntil("the order", () -> shadowOf(a).peekNextStartedActivity() != null);
        assertFalse("the spinner is gone", latestDialog().isShowing());
        PayActivity pay = start(PayActivity.class, nextStarted(a));
        assertTrue(text(pay, R.id.pay_order_no).startsWith("CZ"));
        assertEquals("￥30.00", text(pay, R.id.pay_money));
        assertEquals("30学习币", text(pay, R.id.pay_cur_num));
        click(pay, R.id.pay_wx);
        waitUntil("the payment", () -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());

        click(a, R.id.llRight);
        CurDetailActivity d = start(CurDetailActivity.class, nextStarted(a));
        ListView l = ((PullToRefreshListView) d.findViewById(R.id.cur_detail_lv)).getRefreshableView();
        // This list has no header, so rows 0 to 3 drawn by row() are the four records.
        waitUntil("the records", () -> l.getAdapter() != null && l.getAdapter().getCount() == 4);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            shown.append(text(row(l, i), R.id.type)).append(text(row(l, i), R.id.money)).append(' ');
        }
        assertEquals("消费-20 赠送+5 消费-10 充值+75 ", shown.toString());
    }

    @Test
    public void rechargeNeedsAnOptionAndPayAnswersPerOrder() {
        signIn();
        MyCurActivity a = start(MyCurActivity.class, null);
        waitUntil("the options", () -> ((GridView) a.findViewById(R.id.gv_cur_cz)).getAdapter().getCount() == 4);
        click(a, R.id.bt_chongzhi);
        assertNotNull(findText(dialogView(), "请选择学习币数量"));
        assertNull(shadowOf(a).getNextStartedActivity());

        PayActivity unknown = startPay("CZ0");
        click(unknown, R.id.pay_wx);
        waitUntil("the refusal", () -> "订单不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(unknown.isFinishing());

        WXPayStandIn.answerPaid(true);
        try {
            PayActivity pay = startPay(api("/notOpen/userCurOrder/putOrder", "money=10.00&curNum=10")
                    .getAsJsonObject("datas").get("orderNo").getAsString());
            click(pay, R.id.pay_wx);
            waitUntil("the payment", pay::isFinishing);
            assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        } finally {
            // Reset in finally, so a failed assert does not leave later tests answered as paid.
            WXPayStandIn.answerPaid(false);
        }
    }

    // ---- helpers ----

    /** Starts a screen laid out before any answer arrives, as on a phone (requests wait on APIManager's token lock). */
    private <T extends Activity> T start(Class<T> clazz, Intent intent) {
        // setup runs create, start and resume with the lock held; the controller goes into screens
        // for closeScreens.
        ActivityController<T> c = intent == null ? Robolectric.buildActivity(clazz) : Robolectric.buildActivity(clazz, intent);
        synchronized (APIManager.getInstance()) {
            screens.add(c.setup());
        }
        return c.get();
    }

    /** The detail screen of a video as VideoDetailActivity.openDetail starts it, once the video has arrived. */
    private VideoDetailActivity open(String id) {
        // Draining first makes the intent read below the one openDetail has just started.
        drainStarted();
        VideoDetailActivity.openDetail(RuntimeEnvironment.getApplication(), id, -1);
        return loaded(start(VideoDetailActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()));
    }

    private static VideoDetailActivity loaded(VideoDetailActivity a) {
        // An empty title means the video request has not been answered yet.
        waitUntil("the video", () -> text(a, R.id.tv_title).length() > 0);
        return a;
    }

    private PayActivity startPay(String orderNo) {
        drainStarted();
        // Only the order number varies; amount 10.00 and 10 coins are fixed.
        PayActivity.goPay(RuntimeEnvironment.getApplication(), orderNo, "10.00", "10");
        return start(PayActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static void signIn() {
        login();
        // Drops the intents login started, so each test starts with an empty queue.
        drainStarted();
    }

    /** Forgets the activities started so far (Robolectric keeps one list for the whole app). */
    private static void drainStarted() {
        // Each call removes one intent; the loop ends at null.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            continue;
        }
    }

    /** Taps 播放. Robolectric's VideoView counts start() without a source as playing; a real one stays idle. */
    private static void tapPlay(VideoDetailActivity a) {
        ((VideoView) a.findViewById(R.id.videoView)).stopPlayback();
        click(a, R.id.bt_buy);
    }

    private static String videoPath(Activity a) {
        // Null until the screen sets a source; tests take null as not played.
        return shadowOf((VideoView) a.findViewById(R.id.videoView)).getVideoPath();
    }

    /** Picks the platform in the share stand-in and waits for the backend's gift dialog. */
    private static void shareTo(String platform) {
        clickText(dialogView(), platform);
        waitUntil("the gift", () -> findText(dialogView(), "分享成功，获赠5学习币") != null);
    }

    /** Opens the wheel dialog behind a profile row, turns its wheels to the values and presses 确定. */
    private static void pick(Activity a, int row, int... values) {
        // Only as many wheels as values are set, so later wheels keep their value; more than three
        // values would index past wheels.
        click(a, row);
        Dialog d = latestDialog();
        int[] wheels = {R.id.wheel_1, R.id.wheel_2, R.id.wheel_3};
        for (int i = 0; i < values.length; i++) {
            ((NumberPicker) d.findViewById(wheels[i])).setValue(values[i]);
        }
        d.findViewById(R.id.btn_wheel_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void grantCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Registers MediaScan under MediaStore's authority, so the screen's call into MediaStore
        // gets an answer.
        Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
    }

    /** Android scans a camera's file:// output into MediaStore (app target < 30); Robolectric has none: keep the file. */
    public static class MediaScan extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        // @formatter:off
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        // @formatter:on
    }

    private static void click(Activity a, int id) {
        // idle runs what the click posted to the main looper before the caller checks.
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView comments(Activity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.lv_comment)).getRefreshableView();
    }

    /** Row i of a list as its adapter draws it (in the comment list 0 is the header with the count and rating). */
    private static View row(ListView l, int i) {
        return l.getAdapter().getView(i, null, l);
    }

    private static String count(ListView comments) {
        // The count text lives in the header, row 0.
        return text(row(comments, 0), R.id.tv_comment_num);
    }

    private static String token() {
        // The preference key the app keeps its token under; play paths and api requests both use
        // it.
        return PreferencesManager.getInstance("token").get("token");
    }

    /** The backend's answer to a request sent with the app's token (as another client of the same account). */
    private static JsonObject api(String path, String query) {
        // A GET with the token and the raw query appended. The query is not encoded, so it must
        // already be URL-safe; an empty query leaves a trailing &.
        try (InputStream in = new URL("http://app.example" + path + "?token=" + token() + "&" + query).openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            // Rethrown unchecked so api can be called inside waitUntil lambdas.
            throw new UncheckedIOException(e);
        }
    }

    private static JsonObject me() {
        // The user record sits under "datas".
        return api("/notOpen/userinfo/getUserInfo", "").getAsJsonObject("datas");
    }

    private static JsonObject video(String id) {
        return api("/open/video/getVideo", "videoId=" + id).getAsJsonObject("datas");
    }

    private static String commentsOnBackend(String videoId) {
        // The whole reply as a string, searched for a comment text; page size 50 covers every
        // comment these tests create.
        return api("/open/comment/getCommentListAll", "videoId=" + videoId + "&pageNo=1&pageSize=50").toString();
    }
}
