/*
 * Base for the app tests: before each test it starts a stub backend on a free port and points the
 * JVM HTTP proxy properties at it, then stops it afterwards. The helpers launch screens through
 * Robolectric, type into fields, find views by text and read the started-activity queues. Because
 * answers arrive on background threads, tests poll with waitUntil, which keeps the main looper and
 * its clock moving until a condition holds. login() gives a logged-in seeded user to tests that
 * need one.
 */
package com.elralio.framework;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elralio.framework.common.Session;
import com.elralio.framework.lib.widget.pulltorefresh.PullToRefreshListView;
import com.elralio.framework.ui.login.LoginActivity;
import com.elralio.meizhuang.R;
import com.elralio.stubserver.BackendServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Starts the stub backend for each test, routes the app's HTTP to it and drives screens as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String PHONE = "13800138000";
    protected static final String PASSWORD = "123456";
    /**
     * Tests may replace this with a restarted server, so stopBackend always stops the current one.
     */
    protected BackendServer backend;

    @Before
    public void startBackend() {
        // Port 0 lets the server pick a free port, read back through port().
        backend = BackendServer.start(0);
        // Plain-HTTP requests that honour the JVM proxy properties go to the backend instead of
        // the addresses the app names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + backend.port());
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs the main looper (and its clock) until the condition holds, while the background requests go on. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        // A 15 s real-time limit; each round advances the looper 10 ms and sleeps 10 ms so
        // background threads can deliver their answers.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A final idle runs any work the answer posted, so assertions right after see its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T launch(Class<T> clazz) {
        // setup() runs the activity through create, start, resume and visible, so its views are
        // ready.
        return Robolectric.buildActivity(clazz).setup().get();
    }

    protected static <T extends Activity> T launch(Class<T> clazz, Intent intent) {
        return Robolectric.buildActivity(clazz, intent).setup().get();
    }

    /**
     * Reading the intent removes it from the queue; the next call returns the following start.
     */
    protected static Intent nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        return intent;
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Throws a ClassCastException if the view with this id is not a TextView.
     */
    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The visible view showing exactly this text, searched from root. */
    protected static View findText(View root, String text) {
        // Depth-first, in child order, returning the first match; only views that are shown count,
        // and a view is checked before its children.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static void clickText(View root, String text) {
        View view = findText(root, text);
        assertNotNull("no view shows " + text, view);
        view.performClick();
        // Idling after the click runs the work it posted, so callers see its result at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags the list down from its top and lets go, as a finger pulls to refresh. */
    protected static void pullDown(PullToRefreshListView list) {
        // One gesture sharing downTime 0: press at y 100, move to y 600 after 10 ms, release there
        // after 20 ms, a 500-pixel downward pull.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 600, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 600, 0));
    }

    protected static Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return dialog;
    }

    protected static View dialogView() {
        return latestDialog().getWindow().getDecorView();
    }

    /** Logs the seeded user in through the login screen. */
    protected static LoginActivity login() {
        LoginActivity activity = launch(LoginActivity.class);
        type(activity, R.id.login_tel_edit, PHONE);
        type(activity, R.id.login_pwd_edit, PASSWORD);
        activity.findViewById(R.id.login_lg_bt).performClick();
        waitUntil("login", () -> Session.getInstance().getUserInfo() != null);
        return activity;
    }
}
