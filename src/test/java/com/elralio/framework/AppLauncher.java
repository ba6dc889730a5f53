/*
 * Runs the app as a user would open it: the welcome screen, then the main screen once its hot list
 * has rows. It waits a little longer for images, prints every visible text on the screen and saves
 * a PNG screenshot of the window. Native graphics mode is needed so drawing produces real pixels.
 */
package com.elralio.framework;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elralio.framework.ui.login.WelcomeActivity;
import com.elralio.framework.ui.main.MainActivity;
import com.elralio.meizhuang.R;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** The start command (README): the app from its launcher to the filled home page, its texts and a screenshot. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends AppTestBase {

    @Test
    public void start() throws Exception {
        WelcomeActivity welcome = launch(WelcomeActivity.class);
        // Advancing the looper 2.1 s runs the welcome screen's delayed work so it has started the
        // next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        MainActivity main = launch(MainActivity.class, nextStarted(welcome));
        ListView hot = main.findViewById(R.id.lv_hot);
        waitUntil("the home page", () -> hot.getAdapter() != null && hot.getAdapter().getCount() > 0);
        // A fixed 1.5 s of real time during which waitUntil keeps running the looper, giving image
        // loads time to finish.
        long settle = System.currentTimeMillis() + 1500;
        waitUntil("the images", () -> System.currentTimeMillis() > settle);
        View root = main.getWindow().getDecorView();
        printTexts(root);
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The target directory must already exist, or opening the file throws and the test fails.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start.png");
    }

    /**
     * Walks the view tree depth first, printing each shown TextView whose text is non-empty and
     * which has some visible area on screen; a hidden view's whole subtree is skipped.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new Rect())) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
