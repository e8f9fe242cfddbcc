/*
 * Robolectric tests of ScenePlay's timed rounds. Helpers start a round and can set fixed numbers
 * through drawNum, find the NumView and SubNumView children of MainPlayViewAbove, and fake drags
 * by dispatching touch events at view centers computed with MyFunction.center. A merge drags one
 * number onto another, releases it, then taps the SubNumView carrying the wanted result. The tests
 * cover the round's opening layout and countdown, result buttons and merging, dropping on empty
 * space, restart and help, a won round with its score, a timeout that starts SceneFaild once, and
 * going back to the menu.
 */
package bkp.game3824;

import static bkp.game3824.MenuTest.idle;
import static bkp.game3824.MenuTest.next;
import static bkp.game3824.MenuTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bkp.game3824.inc.MyFunction;
import bkp.game3824.inc.NumView;
import bkp.game3824.inc.SubNumView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystem;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {
    private static final MyFunction myFunc = new MyFunction();

    static ScenePlay startPlay(String... numbers) {
        ScenePlay play = Robolectric.buildActivity(ScenePlay.class).setup().get();
        // Gives the round 100 ms to set up before drawNum replaces its random numbers; with no
        // arguments the random draw is kept.
        idle(100);
        if (numbers.length > 0) {
            play.drawNum(new ArrayList<String>(Arrays.asList(numbers)));
            idle(100);
        }
        return play;
    }

    static <T extends View> ArrayList<T> children(ScenePlay play, int groupId, Class<T> type) {
        ArrayList<T> views = new ArrayList<T>();
        ViewGroup group = play.findViewById(groupId);
        for (int i = 0; i < group.getChildCount(); i++) {
            // Keeps only children of the requested type, in child order.
            if (type.isInstance(group.getChildAt(i))) {
                views.add(type.cast(group.getChildAt(i)));
            }
        }
        return views;
    }

    static int background(View view) {
        // The drawable sits on the view's first child, and getCreatedFromResId gives the resource
        // id it came from, so tests can compare against R.drawable ids.
        return shadowOf(((ViewGroup) view).getChildAt(0).getBackground()).getCreatedFromResId();
    }

    /** The last number on the board with the given value. */
    static NumView num(ScenePlay play, int value) {
        ArrayList<NumView> views = children(play, R.id.MainPlayViewAbove, NumView.class);
        // Scanning from the end returns the last child with that value, so with 6 4 1 1, num(play,
        // 1) gives the second 1.
        for (int i = views.size() - 1; i >= 0; i--) {
            NumView view = views.get(i);
            if (view.getNum() == value) {
                return view;
            }
        }
        throw new AssertionError("no number " + value);
    }

    static void touch(View view, int action, int x, int y) {
        // Down and event times are 0; x and y are passed as given, and the callers use centers
        // that MyFunction.center takes from the views' left and top.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Drags the number from onto the number to, up to the moment it is released. */
    static void dragOnto(NumView from, NumView to) {
        touch(from, MotionEvent.ACTION_DOWN, myFunc.center(from).x, myFunc.center(from).y);
        // No ACTION_UP is sent, so a test can check the highlight while the number still hovers
        // over its target.
        touch(from, MotionEvent.ACTION_MOVE, myFunc.center(to).x, myFunc.center(to).y);
    }

    /** Drags the number a onto the first number b and taps the result button with the given value. */
    static void merge(ScenePlay play, int a, int b, int result) {
        NumView from = num(play, a);
        NumView to = null;
        for (NumView view : children(play, R.id.MainPlayViewAbove, NumView.class)) {
            // to == null keeps the first match, and view != from stops a number from being dropped
            // on itself when a equals b; with 1 1, from is the last 1 and to is the first.
            if (to == null && view != from && view.getNum() == b) {
                to = view;
            }
        }
        dragOnto(from, to);
        // The release is placed at from's center as read at that moment.
        touch(from, MotionEvent.ACTION_UP, myFunc.center(from).x, myFunc.center(from).y);
        // 600 ms lets the result buttons appear before one is tapped.
        idle(600);
        for (SubNumView button : children(play, R.id.MainPlayViewAbove, SubNumView.class)) {
            if (button.getNum() == result) {
                button.performClick();
            }
        }
        idle(600);
    }

    /** Wins a round of 6 4 1 1 as (6×4)×(1×1). */
    static void winRound(ScenePlay play) {
        play.drawNum(new ArrayList<String>(Arrays.asList("6", "4", "1", "1")));
        // Two merges, 4 onto 6 giving 24 and then 1 onto 1 giving 1; the winning test expects the
        // result formula (6×4)×(1×1) = 24 after this.
        merge(play, 4, 6, 24);
        merge(play, 1, 1, 1);
    }

    @Test
    public void roundOpensWithRoundCountdownAndFourNumbersInTheCorners() {
        ScenePlay play = startPlay();
        // RoundText's X placeholder holds the round number, 1 for the first round.
        assertEquals(play.getString(R.string.RoundText).replace("X", "1"), text(play, R.id.RoundCount));
        assertEquals("01:00", text(play, R.id.CountDownViewTimeLabel));
        // Five simulated seconds take 01:00 down to 00:55, and the countdown bar has moved off the
        // left edge.
        idle(5000);
        assertEquals("00:55", text(play, R.id.CountDownViewTimeLabel));
        assertTrue(play.findViewById(R.id.CountDownViewMoveView).getLeft() > 0);

        ArrayList<NumView> nums = children(play, R.id.MainPlayViewAbove, NumView.class);
        ArrayList<String> values = new ArrayList<String>();
        for (int i = 0; i < nums.size(); i++) {
            values.add("" + nums.get(i).getNum());
            // Each number, in child order, is centered on the point ScenePlay gives for that index
            // and shows circle1.
            assertEquals(play.getNumViewCenterPoint(i), myFunc.center(nums.get(i)));
            assertEquals(R.drawable.circle1, background(nums.get(i)));
        }
        assertEquals(4, values.size());
        // The drawn numbers are solvable, meaning check24 finds steps.
        assertTrue(myFunc.check24(values).size() > 0);
        // One dash line per number: four here, and three after a merge.
        assertEquals(4, children(play, R.id.DashLineView, View.class).size());
    }

    @Test
    public void draggingOntoANumberOffersItsResultsAndTappingOneMerges() {
        ScenePlay play = startPlay("6", "4", "1", "1");
        NumView six = num(play, 6);
        NumView four = num(play, 4);
        dragOnto(four, six);
        // While hovering, the dragged number shows circle3 and the target shows circle2.
        assertEquals(R.drawable.circle3, background(four));
        assertEquals(R.drawable.circle2, background(six));
        // Releasing at (0, 0) still offers the results for the number last hovered over.
        touch(four, MotionEvent.ACTION_UP, 0, 0);
        idle(600);

        ArrayList<SubNumView> buttons = children(play, R.id.MainPlayViewAbove, SubNumView.class);
        assertEquals(3, buttons.size());
        // Matches getNewNumDic24(4, 6) as sorted by orderNewNumDic24: S 2, A 10, M 24, with no D
        // because 6 % 4 = 2. Each button's art follows its operation.
        int[] expected = { 2, 10, 24 };
        int[] art = { R.drawable.subnums, R.drawable.subnuma, R.drawable.subnumm };
        for (int i = 0; i < 3; i++) {
            assertEquals(expected[i], buttons.get(i).getNum());
            assertEquals(art[i], background(buttons.get(i)));
            // The result buttons are placed away from the dragged number.
            assertNotEquals(myFunc.center(four), myFunc.center(buttons.get(i)));
        }
        // The mask is shown while a result is being chosen.
        assertEquals(View.VISIBLE, play.findViewById(R.id.MainPlayViewMask).getVisibility());

        buttons.get(2).performClick();
        idle(600);
        ArrayList<NumView> nums = children(play, R.id.MainPlayViewAbove, NumView.class);
        assertEquals(3, nums.size());
        // The merged 24 comes first in child order, and the gone number leaves three dash lines.
        assertEquals(24, nums.get(0).getNum());
        assertEquals(3, children(play, R.id.DashLineView, View.class).size());
        assertEquals(View.GONE, play.findViewById(R.id.MainPlayViewMask).getVisibility());
    }

    @Test
    public void droppingOnNoNumberSendsAllBack() {
        ScenePlay play = startPlay("6", "4", "1", "1");
        NumView six = num(play, 6);
        // Moves from (65, 65) to (150, 150), a point the test expects to be over no number.
        touch(six, MotionEvent.ACTION_DOWN, 65, 65);
        touch(six, MotionEvent.ACTION_MOVE, 150, 150);
        touch(six, MotionEvent.ACTION_UP, 150, 150);
        idle(600);
        ArrayList<NumView> nums = children(play, R.id.MainPlayViewAbove, NumView.class);
        assertEquals(4, nums.size());
        for (int i = 0; i < 4; i++) {
            // Every number is back on its starting point and no result buttons remain.
            assertEquals(play.getNumViewCenterPoint(i), myFunc.center(nums.get(i)));
        }
        assertEquals(0, children(play, R.id.MainPlayViewAbove, SubNumView.class).size());
    }

    @Test
    public void restartGivesBackTheRoundAndHelpShowsAndHides() {
        ScenePlay play = startPlay("6", "4", "1", "1");
        merge(play, 4, 6, 24);
        // Restart brings back the round's original numbers in their original order.
        play.findViewById(R.id.RestartBtn).performClick();
        idle(600);
        ArrayList<NumView> nums = children(play, R.id.MainPlayViewAbove, NumView.class);
        assertEquals(4, nums.size());
        assertEquals(6, nums.get(0).getNum());
        assertEquals(4, nums.get(1).getNum());

        View help = play.findViewById(R.id.HelpView);
        play.findViewById(R.id.HelpBtn).performClick();
        idle(600);
        assertEquals(View.VISIBLE, help.getVisibility());
        play.findViewById(R.id.HelpViewBtn).performClick();
        idle(600);
        assertEquals(View.GONE, help.getVisibility());
    }

    @Test
    public void winningARoundShowsTheFormulaAndScoreThenTheNextRound() {
        ScenePlay play = startPlay();
        // Waiting 10 seconds means the win happens with time already used.
        idle(10000);
        winRound(play);
        View result = play.findViewById(R.id.ResultView);
        assertEquals(View.VISIBLE, result.getVisibility());
        assertEquals("(6×4)×(1×1) = 24", text(play, R.id.ResultViewStep));
        String left = text(play, R.id.CountDownViewTimeLabel);
        // The label's seconds after "00:" are the points earned; "00:48" would give 48, shown as
        // "+48" and as the current score.
        int seconds = Integer.parseInt(left.substring(3));
        assertEquals("+" + seconds, ((TextView) ((ViewGroup) play.findViewById(R.id.ResultViewScroeView)).getChildAt(1)).getText().toString());
        assertEquals("" + seconds, text(play, R.id.ResultViewCurrentScroe));
        // The countdown stays stopped while the result is shown.
        idle(3000);
        assertEquals(left, text(play, R.id.CountDownViewTimeLabel));

        play.findViewById(R.id.ResultViewBtn).performClick();
        // Tapping the result button starts round 2 at once with the timer back at 01:00; the
        // result view is gone a second later.
        assertEquals(play.getString(R.string.RoundText).replace("X", "2"), text(play, R.id.RoundCount));
        assertEquals("01:00", text(play, R.id.CountDownViewTimeLabel));
        idle(1000);
        assertEquals(View.GONE, result.getVisibility());
        assertEquals(4, children(play, R.id.MainPlayViewAbove, NumView.class).size());
    }

    @Test
    public void aRoundStartedAgainWithinTheSameSecondTimesOutOnce() {
        // Moves the simulated clock to the start of a whole second; at 12345 ms it waits 655 ms,
        // reaching 13000, so the round and its restart fall within one second.
        idle(1000 - ShadowSystem.currentTimeMillis() % 1000);
        ScenePlay play = startPlay();
        // Clicking the result button starts the round again right away.
        play.findViewById(R.id.ResultViewBtn).performClick();
        idle(61000);
        assertEquals(SceneFaild.class.getName(), next(play));
        // Only one SceneFaild is started, even though the round was started twice.
        assertNull(shadowOf(play).getNextStartedActivity());
    }

    @Test
    public void backButtonAndBackTwiceReturnToTheMenu() {
        ScenePlay play = startPlay();
        // BackBtn leads to SceneMenu after the fade-out, and the countdown stops from then on.
        play.findViewById(R.id.BackBtn).performClick();
        idle(600);
        assertEquals(SceneMenu.class.getName(), next(play));
        String left = text(play, R.id.CountDownViewTimeLabel);
        idle(3000);
        assertEquals(left, text(play, R.id.CountDownViewTimeLabel));

        play = startPlay();
        MenuTest.backTwiceGoesToMenu(play);
        // After the second back press, the play screen is also finishing.
        assertTrue(play.isFinishing());
    }
}
