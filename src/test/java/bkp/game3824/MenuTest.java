/*
 * Robolectric tests for SceneMenu, plus static helpers that the other test classes import: next
 * reads the last started activity, text reads a TextView, idle advances the paused main looper,
 * and backTwiceGoesToMenu checks the two-press back rule on game screens. The tests cover two
 * buttons that start their scenes only after a fade, a later layout pass that does not replay
 * animations, the board's transition, a sound switch that persists, and exiting on a second back
 * press within two seconds. That exit is caught through a SecurityManager.
 */
package bkp.game3824;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import bkp.game3824.mode.Config;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /** Turns System.exit into an exception that the test catches. */
    @DoNotInstrument
    static class ExitTrap extends SecurityManager {
        @Override
        public void checkExit(int status) {
            throw new SecurityException("exit " + status);
        }

        @Override
        public void checkPermission(Permission perm) {
        }
    }

    private SceneMenu startMenu() {
        SceneMenu menu = Robolectric.buildActivity(SceneMenu.class).setup().get();
        // Four simulated seconds let the menu's entry animations finish before any button is used.
        idle(4000);
        return menu;
    }

    /** The class name of the activity that this activity started last. */
    static String next(Activity activity) {
        // getNextStartedActivity removes the entry it returns, so each call yields the next
        // started activity, or null when none is left.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** The text of a TextView on the screen. */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Back pressed twice on a game screen: the first press shows PressToMenu, the second goes to SceneMenu. */
    static void backTwiceGoesToMenu(Activity activity) {
        // 2.5 seconds lets the screen settle and puts any earlier back press outside the two-press
        // window.
        idle(2500);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(activity.getString(R.string.PressToMenu), ShadowToast.getTextOfLatestToast());
        idle(600);
        // The first press only shows the toast and starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        idle(600);
        assertEquals(SceneMenu.class.getName(), next(activity));
    }

    @Test
    public void playAndScoreButtonsStartTheirScenesAfterTheFadeOut() {
        SceneMenu menu = startMenu();
        ShadowActivity shadow = shadowOf(menu);
        // The second click comes straight after the first and starts nothing. The first one starts
        // only after the fade-out, which is why nothing has started yet.
        menu.findViewById(R.id.MainMenuBtn1).performClick();
        menu.findViewById(R.id.MainMenuBtn2).performClick();
        assertNull(shadow.getNextStartedActivity());
        assertTrue(menu.findViewById(R.id.MainView).getAnimation() != null);
        idle(600);
        assertEquals(ScenePlay.class.getName(), next(menu));
        assertNull(shadow.getNextStartedActivity());
        assertTrue(menu.isFinishing());

        // A new menu, because the previous one is finishing.
        menu = startMenu();
        menu.findViewById(R.id.MainMenuBtn2).performClick();
        idle(600);
        assertEquals(SceneScore.class.getName(), next(menu));
    }

    @Test
    public void aLaterLayoutPassLeavesTheShownMenuAlone() {
        SceneMenu menu = startMenu();
        View mainView = menu.findViewById(R.id.MainView);
        View button = menu.findViewById(R.id.MainMenuBtn1);
        ArrayList<Animation> animations = new ArrayList<Animation>();
        // The listener records the button's animation on each global layout, so a single null
        // entry means one pass ran and no animation was restarted.
        mainView.getViewTreeObserver().addOnGlobalLayoutListener(() -> animations.add(button.getAnimation()));
        mainView.requestLayout();
        idle(100);
        assertEquals(Arrays.asList((Animation) null), animations);
    }

    @Test
    public void boardButtonStartsBoardWithItsTransition() {
        SceneMenu menu = startMenu();
        menu.findViewById(R.id.MainMenuBoardBtn).performClick();
        ShadowActivity shadow = shadowOf(menu);
        assertEquals(SceneBoard.class.getName(), next(menu));
        // The board opens with the bottom_enter animation while the menu holds with hold_exit.
        assertEquals(R.anim.bottom_enter, shadow.getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.hold_exit, shadow.getPendingTransitionExitAnimationResourceId());
        // An immediate second click starts nothing more.
        menu.findViewById(R.id.MainMenuBoardBtn).performClick();
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void soundButtonFlipsSoundOpenAndKeepsItAfterRestart() {
        SceneMenu menu = startMenu();
        View sound = menu.findViewById(R.id.MainMenuSoundBtn);
        // Selected at first because the default row has SoundOpen 1.
        assertTrue(sound.isSelected());
        sound.performClick();
        assertFalse(sound.isSelected());
        // The click writes 0 to the config row.
        assertEquals(0, (int) new Config(menu).detail().getAsInteger("SoundOpen"));

        menu = startMenu();
        // The second menu skips the intro, because the static isShowEnter was set during the
        // first.
        assertEquals(View.GONE, menu.findViewById(R.id.EnterContent).getVisibility());
        sound = menu.findViewById(R.id.MainMenuSoundBtn);
        assertFalse(sound.isSelected());
        sound.performClick();
        assertTrue(sound.isSelected());
        assertEquals(1, (int) new Config(menu).detail().getAsInteger("SoundOpen"));
    }

    @Test
    public void backTwiceWithinTwoSecondsEndsTheApp() {
        SceneMenu menu = startMenu();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press is consumed and shows PressToExit without finishing.
        assertTrue(menu.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.PressToExit), ShadowToast.getTextOfLatestToast());
        assertFalse(menu.isFinishing());

        // After 2.1 seconds the window has passed, so the next press counts as a first press again
        // and does not finish.
        idle(2100);
        menu.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(menu.isFinishing());
        // A third press one second after the second falls inside the window and exits.
        idle(1000);
        SecurityManager previous = System.getSecurityManager();
        // The trap is swapped in only around the exiting call and restored in finally, so later
        // tests run with the previous manager.
        System.setSecurityManager(new ExitTrap());
        try {
            menu.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            fail("the app did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        // finish ran before System.exit.
        assertTrue(menu.isFinishing());
    }
}
