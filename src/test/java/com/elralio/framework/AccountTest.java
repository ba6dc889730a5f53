/*
 * Account tests that drive the login, registration, reset, 我的 tab and expired-session flows
 * through the real screens against the stub backend. Each test types into fields, taps views, then
 * polls shared Session state or the started-activity queue with waitUntil, because answers arrive
 * on background threads. Session.clear comes before a later login whenever a test must see that
 * second login happen. The SMS code comes from the backend's own record, so no real message is
 * needed.
 */
package com.elralio.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.elralio.framework.common.Session;
import com.elralio.framework.db.pref.GongGaoPref;
import com.elralio.framework.ui.login.LoginActivity;
import com.elralio.framework.ui.login.RegActivity;
import com.elralio.framework.ui.main.MainActivity;
import com.elralio.framework.ui.mine.MyCurActivity;
import com.elralio.meizhuang.R;
import com.elralio.stubserver.BackendServer;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Login, register, password reset, the 我的 tab and session expiry. */
public class AccountTest extends AppTestBase {

    /**
     * Covers remembered credentials, the password visibility toggle, the clear button, and
     * forgetting the account when the box stays unticked.
     */
    @Test
    public void loginOpensMainAndTheNextVisitShowsTheSavedAccount() {
        // Ticking 记住密码 before the first login is what should prefill the next login screen.
        LoginActivity first = launch(LoginActivity.class);
        first.findViewById(R.id.login_rememberPwd).performClick();
        submitLogin(first, PASSWORD);
        waitUntil("login", () -> Session.getInstance().getUserInfo() != null);
        assertEquals(MainActivity.class.getName(), nextStarted(first).getComponent().getClassName());
        LoginActivity again = launch(LoginActivity.class);
        EditText pwd = again.findViewById(R.id.login_pwd_edit);
        assertEquals(PHONE, text(again, R.id.login_tel_edit));
        assertEquals(PASSWORD, pwd.getText().toString());
        again.findViewById(R.id.tb_password_type).performClick();
        // The first toggle shows the password as visible text; the second restores the password
        // variation, checked through the variation mask because other input-type bits may stay
        // set.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pwd.getInputType());
        again.findViewById(R.id.tb_password_type).performClick();
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, pwd.getInputType() & InputType.TYPE_MASK_VARIATION);
        again.findViewById(R.id.iv_clear).performClick();
        // Joining both fields checks in one assert that the clear button emptied phone and
        // password alike.
        assertEquals("", text(again, R.id.login_tel_edit) + pwd.getText());

        // 记住密码 left unticked: the saved account is cleared
        Session.getInstance().clear();
        // The session was just cleared, so the wait below can only succeed through this second
        // login.
        submitLogin(again, PASSWORD);
        waitUntil("login without remembering", () -> Session.getInstance().getUserInfo() != null);
        LoginActivity third = launch(LoginActivity.class);
        assertEquals("", text(third, R.id.login_tel_edit) + text(third, R.id.login_pwd_edit));
    }

    @Test
    public void loginFieldChecksStopBeforeTheServer() {
        LoginActivity a = launch(LoginActivity.class);
        // Each row is phone, password and the expected hint: an empty phone, a 10-digit phone, an
        // empty password, a 5-character and a 17-character password, which fall outside the 6 to
        // 16 range.
        String[][] cases = {{"", PASSWORD, "请输入手机号"}, {"1380013800", PASSWORD, "您输入的手机号格式不正确"},
                {PHONE, "", "请输入密码"}, {PHONE, "12345", "密码不能低于6位"}, {PHONE, "12345678901234567", "密码不能大于16位"}};
        for (String[] c : cases) {
            type(a, R.id.login_tel_edit, c[0]);
            type(a, R.id.login_pwd_edit, c[1]);
            a.findViewById(R.id.login_lg_bt).performClick();
            assertEquals(c[2], text(a, R.id.tv_hint));
            assertEquals(View.VISIBLE, a.findViewById(R.id.tv_hint).getVisibility());
        }
        // No started activity shows that none of the five cases led to a login.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void serverRefusalIsShownInTheHint() {
        // With a length inside the 6 to 16 range, the hint that appears carries the backend's
        // refusal rather than a local check.
        LoginActivity a = submitLogin(launch(LoginActivity.class), "1234567890123456"); // 16: passes the checks
        waitUntil("the refusal", () -> a.findViewById(R.id.tv_hint).isShown());
        assertEquals("用户名或密码错误", text(a, R.id.tv_hint));
        assertNull(Session.getInstance().getUserInfo());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void registerWithSmsCodeLogsIn() {
        RegActivity reg = launch(RegActivity.class);
        Button getCode = reg.findViewById(R.id.reg_getCode_bt);
        getCode.performClick();
        // Both phone checks appear in the error_toast view, before askCode sends a valid number.
        assertEquals("请输入手机号", text(reg, R.id.error_toast));
        type(reg, R.id.reg_tel_edit, "1370013700");
        getCode.performClick();
        assertEquals("请输入正确的手机号", text(reg, R.id.error_toast));
        String phone = "13700137000";
        String code = askCode(reg, phone);
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.reg_code_edit, code);
        type(reg, R.id.reg_pwd_edit, "abcdef");
        type(reg, R.id.et_yaoqingma, "INV1");
        reg.findViewById(R.id.reg_bt).performClick();
        waitUntil("registration", () -> Session.getInstance().getUserInfo() != null);
        // The new session must hold an id other than "1".
        assertNotEquals("1", Session.getInstance().getUserId());
        assertEquals(MainActivity.class.getName(), nextStarted(reg).getComponent().getClassName());
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgotPasswordResetsItWithAnSmsCode() {
        LoginActivity login = launch(LoginActivity.class);
        login.findViewById(R.id.login_resetPwd).performClick();
        // Launching RegActivity with the intent the reset link started lets the screen take its
        // reset form, whose submit button reads 提交.
        RegActivity reg = launch(RegActivity.class, nextStarted(login));
        assertEquals("提交", text(reg, R.id.reg_bt));
        type(reg, R.id.reg_code_edit, askCode(reg, PHONE));
        type(reg, R.id.reg_pwd_edit, "newpass1");
        reg.findViewById(R.id.reg_bt).performClick();
        // The reset is awaited as the screen finishing, since it is not checked through the
        // session.
        waitUntil("the reset", reg::isFinishing);
        assertEquals("找回密码成功", ShadowToast.getTextOfLatestToast());
        Session.getInstance().clear();
        // The old password being refused shows the reset changed the stored password, and the new
        // one then logging in confirms it.
        LoginActivity again = submitLogin(launch(LoginActivity.class), PASSWORD);
        waitUntil("the old password refused", () -> again.findViewById(R.id.tv_hint).isShown());
        assertEquals("用户名或密码错误", text(again, R.id.tv_hint));
        submitLogin(again, "newpass1");
        waitUntil("the new password", () -> Session.getInstance().getUserInfo() != null);
    }

    @Test
    public void myTabViewsDotAndLoginFirstEntries() {
        // Built through a controller so the screen can be paused and resumed later to re-read
        // login and announcement state.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        View hint = main.findViewById(R.id.iv_msg_hint);
        // The tab dot is reached from the 我的 label: its parent's first child is a group whose
        // second child is the dot.
        View tabDot = ((ViewGroup) ((ViewGroup) findText(main.findViewById(R.id.bottomBar), "我的").getParent())
                .getChildAt(0)).getChildAt(1);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_unlogin).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.rl_logined).getVisibility());
        waitUntil("the new-announcement dot", () -> hint.isShown() && tabDot.isShown());
        // Marking announcement "3" as seen; after the resume below, both dots must be gone.
        new GongGaoPref().setLatestID("3");

        // This entry needs a login first: the tap opens LoginActivity, and after logging in the
        // app goes on to MyCurActivity.
        main.findViewById(R.id.my_xuexi).performClick();
        LoginActivity login = submitLogin(launch(LoginActivity.class, nextStarted(main)), PASSWORD);
        waitUntil("login", () -> Session.getInstance().getUserInfo() != null);
        assertEquals(MyCurActivity.class.getName(), nextStarted(login).getComponent().getClassName());

        // Pausing and resuming makes the tab refresh, so it shows the logged-in panel and hides
        // the dots.
        controller.pause().resume();
        waitUntil("the dot gone", () -> !hint.isShown() && !tabDot.isShown());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_logined).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_unlogin).getVisibility());
        assertEquals("小美", text(main.findViewById(R.id.rl_logined), R.id.tv_name));
    }

    @Test
    public void expiredSessionSendsToLoginAndBack() {
        login();
        backend.stop();
        backend = BackendServer.start(0); // a restarted backend no longer knows the token
        // The proxy port must follow the new server, or requests would still go to the stopped
        // one.
        System.setProperty("http.proxyPort", "" + backend.port());
        MyCurActivity cur = launch(MyCurActivity.class);
        waitUntil("the 9001 answer", cur::isFinishing);
        assertNull(Session.getInstance().getUserInfo());
        // The login start is taken from the application's started queue, not the activity's,
        // because the screen that started it is already finishing.
        Intent toLogin = startedFromApp(LoginActivity.class);
        LoginActivity login = submitLogin(launch(LoginActivity.class, toLogin), PASSWORD);
        waitUntil("login again", () -> Session.getInstance().getUserInfo() != null);
        // After logging in again the app returns to the screen the expired session interrupted.
        assertEquals(MyCurActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    /**
     * Fills the seeded phone and the given password and taps login without waiting, returning the
     * screen so calls can be chained.
     */
    private static LoginActivity submitLogin(LoginActivity a, String pwd) {
        type(a, R.id.login_tel_edit, PHONE);
        type(a, R.id.login_pwd_edit, pwd);
        a.findViewById(R.id.login_lg_bt).performClick();
        return a;
    }

    /** Taps 获取验证码 with the phone, checks the 60 s countdown and returns the SMS the backend sent. */
    private String askCode(Activity reg, String phone) {
        Button getCode = reg.findViewById(R.id.reg_getCode_bt);
        type(reg, R.id.reg_tel_edit, phone);
        getCode.performClick();
        // Running the posted click work makes the countdown label show its first value before it
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("重新发送(60)", getCode.getText().toString());
        assertFalse(getCode.isClickable());
        waitUntil("the SMS answer", () -> ShadowToast.getTextOfLatestToast() != null);
        // Advancing the looper clock by the full 60 s runs the countdown out, so the button shows
        // its reset label again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("重新获取验证码", getCode.getText().toString());
        // The code is read from what the backend recorded for this phone.
        return backend.smsCode(phone);
    }

    /**
     * Pops intents off the application's started queue until one targets cls; earlier intents are
     * discarded, and if none matches the test fails, so the null return is never reached.
     */
    private static Intent startedFromApp(Class<?> cls) {
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (i.getComponent().getClassName().equals(cls.getName())) {
                return i;
            }
        }
        fail(cls.getSimpleName() + " was not started");
        return null;
    }
}
