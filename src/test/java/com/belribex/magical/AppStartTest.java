/*
 * Runs the launcher path twice in one test and checks where the splash leads each time. The first
 * pass must land on NavigationActivity, and the second must land on MainActivity, so the second
 * result depends on the application state the first pass left. passSplash builds the splash from
 * the launcher intent, advances the main looper, then reads the activity the splash started and
 * builds it from that intent. screenshot renders any activity's window to a PNG.
 */
package com.belribex.magical;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.belribex.magical.ui.NavigationActivity;
import com.belribex.magical.ui.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * The app's start in its host: the manifest's Application, then the launcher activity from a
 * MAIN/LAUNCHER intent with the servers' stand-in running. The splash passes to the intro on a
 * first run and to home on a later one; each screen reached is saved under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends ShellTestSupport {

    @Test
    public void firstRunShowsIntroAndLaterRunShowsHome() throws IOException {
        Activity intro = passSplash("1-first-run");
        assertEquals(NavigationActivity.class, intro.getClass());
        screenshot(intro, "2-intro");

        Activity home = passSplash("3-later-run");
        assertEquals(MainActivity.class, home.getClass());
        screenshot(home, "4-home");
    }

    /**
     * Main-looper time advances in two steps, 500 ms and then 2650 ms, so the splash is captured
     * while it shows and the next activity is read only after 3150 ms in all. If the splash
     * started nothing by then, next is null and the test fails on getComponent.
     */
    private Activity passSplash(String name) throws IOException {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcherIntent()).setup().get();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        screenshot(welcome, name + "-splash");
        ShadowLooper.idleMainLooper(2650, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        // Only an exact NavigationActivity class name selects the intro; any other component is
        // built as MainActivity.
        Class<? extends Activity> target = NavigationActivity.class.getName().equals(next.getComponent().getClassName())
                ? NavigationActivity.class : MainActivity.class;
        Activity reached = Robolectric.buildActivity(target, next).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        System.out.println("App start (" + name + "): reached " + target.getSimpleName()
                + (target == MainActivity.class ? " (home)" : " (intro)"));
        return reached;
    }

    /**
     * The decor view is measured and laid out at exactly the display's pixel size before drawing,
     * so the ARGB_8888 bitmap and the view share one size.
     */
    private static void screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // A false result from mkdirs is ignored; if the folder still does not exist, the
        // FileOutputStream below throws and the test fails with IOException.
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("App start: screenshot " + file.getPath());
    }
}
