/*
 * A Robolectric test that starts the app from its launcher intent and checks that the launcher is
 * SceneMenu and that its intro animates. After five simulated seconds it checks that the intro is
 * marked as shown, the logo has not moved and the first button is no longer animating. It then
 * draws the whole window into target/start-screen.png.
 */
package bkp.game3824;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import bkp.game3824.inc.MyFunction;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** The app's start: the README's start command runs this test and keeps its screenshot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    @Test
    public void launcherOpensMenuWithIntroThenLogoAndButtons() throws Exception {
        // Resets the static flag, so the intro plays even if an earlier test in the same JVM
        // already set it.
        MyFunction.isShowEnter = false;
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("bkp.game3824");
        // The launcher activity class is read from the package manager's launch intent.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        assertEquals(SceneMenu.class, launcher);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        View intro = activity.findViewById(R.id.EnterContent);
        View logo = activity.findViewById(R.id.MainMenuCenterLogo);
        // The logo's top is read before the intro ends, so the test can check later that it stayed
        // put.
        int logoTop = logo.getTop();
        assertEquals(View.VISIBLE, intro.getVisibility());
        assertTrue(intro.getAnimation() != null);

        // The main looper is paused under Robolectric; idleFor advances its clock and runs
        // whatever falls due, including animation frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(MyFunction.isShowEnter);
        assertEquals(logoTop, logo.getTop());
        assertNull(activity.findViewById(R.id.MainMenuBtn1).getAnimation());

        View root = activity.getWindow().getDecorView();
        // view animations are drawn at the window's drawing time, which only a real frame sets: draw them settled
        ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis() + 60000);
        // The bitmap is the size of the laid-out decor view.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The file path is relative to the working directory, so target/ must already exist;
        // try-with-resources closes the stream.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
