/*
 * Tests the arithmetic behind MyFunction's 24 game and its sound switch. getNewNumDic24 maps each
 * whole-number result of two numbers to a step string "a|op|b|result". orderNewNumDic24 lists
 * those results, check24 chains three such steps to reach 24, and formatStep24 with replaceStep24
 * turns steps into a formula. playSound is checked against the SoundOpen value stored through
 * Config.
 */
package bkp.game3824.inc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;

import bkp.game3824.R;
import bkp.game3824.mode.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyFunctionTest {
    private final MyFunction myFunc = new MyFunction();

    private static ArrayList<String> list(String... items) {
        return new ArrayList<String>(Arrays.asList(items));
    }

    @Test
    public void resultsOfTwoNumbersDivideOnlyEvenlyAndNeverByZero() {
        // For 4 and 8: A gives 12, S gives 8-4=4 with the larger number first, M gives 32, D gives
        // 8/4=2.
        Hashtable<String, String> results = myFunc.getNewNumDic24(4, 8);
        assertEquals("4|A|8|12", results.get("12"));
        assertEquals("8|S|4|4", results.get("4"));
        assertEquals("4|M|8|32", results.get("32"));
        assertEquals("8|D|4|2", results.get("2"));
        // The order is numeric: a plain string sort would put "12" before "2".
        assertEquals(list("2", "4", "12", "32"), myFunc.orderNewNumDic24(results));

        // 4/3 is not whole, so no D step is made and only three results remain: 7, 1 and 12.
        assertFalse(myFunc.getNewNumDic24(3, 4).containsValue("4|D|3|1"));
        assertEquals(3, myFunc.getNewNumDic24(3, 4).size());
        // Equal results share one key, so 0+5 and 5-0 both end up under "5".
        assertEquals(list("0", "5"), myFunc.orderNewNumDic24(myFunc.getNewNumDic24(0, 5)));
    }

    @Test
    public void equalResultsCollapseToOneButton() {
        Hashtable<String, String> results = myFunc.getNewNumDic24(2, 2);
        assertEquals(list("0", "1", "4"), myFunc.orderNewNumDic24(results));
        assertEquals("2|A|2|4", results.get("4"));
    }

    @Test
    public void check24FindsAWayOrNone() {
        ArrayList<String> steps = myFunc.check24(list("4", "7", "8", "8"));
        assertEquals(3, steps.size());
        for (String step : steps) {
            String[] parts = step.split("\\|");
            // Each step must match what getNewNumDic24 gives for its own two operands, so check24
            // builds steps the same way.
            assertEquals(step, myFunc.getNewNumDic24(Integer.parseInt(parts[0]), Integer.parseInt(parts[2])).get(parts[3]));
        }
        assertTrue(steps.get(2).endsWith("|24"));
        // 8/(3-8/3) needs a fraction, which the game's division never gives
        assertTrue(myFunc.check24(list("3", "3", "8", "8")).isEmpty());
        // Twenty random draws of four numbers must each have a solution.
        for (int i = 0; i < 20; i++) {
            ArrayList<String> numbers = myFunc.getRandomNumArr24();
            assertEquals(4, numbers.size());
            assertFalse(myFunc.check24(numbers).isEmpty());
        }
    }

    @Test
    public void formulaUsesEarlierResultsAsOperands() {
        ArrayList<String> steps = list("8|D|8|1", "7|S|1|6", "6|M|4|24");
        // Steps 8÷8=1, then 7-1=6, then 6×4=24 nest as each earlier result is used as an operand.
        assertEquals("(7-(8÷8))×4", myFunc.replaceStep24(myFunc.formatStep24(list("4", "7", "8", "8"), steps)));
    }

    @Test
    public void soundsPlayOnlyWhileSoundIsOpen() {
        Context context = RuntimeEnvironment.getApplication();
        // Clearing the shared static pool shows whether playSound creates one when sound is off.
        MyFunction.soundPool = null;
        ContentValues off = new ContentValues();
        off.put("SoundOpen", 0);
        new Config(context).change(off);
        myFunc.playSound(context, 2);
        assertEquals(null, MyFunction.soundPool);

        ContentValues on = new ContentValues();
        on.put("SoundOpen", 1);
        new Config(context).change(on);
        int[] sounds = { R.raw.soundopen, R.raw.btnclick, R.raw.subnum };
        // Sound numbers 1 to 3 map in turn to soundopen, btnclick and subnum.
        for (int i = 0; i < 3; i++) {
            myFunc.playSound(context, i + 1);
            assertTrue(shadowOf(MyFunction.soundPool).wasResourcePlayed(sounds[i]));
        }
    }
}
