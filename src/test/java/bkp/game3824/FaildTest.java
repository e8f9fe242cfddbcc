/*
 * Robolectric tests of the failure screen, the score screen and sharing. They write records
 * through Config.change, let ScenePlay run out of time, start SceneFaild and SceneScore from
 * intents, and check the labels, the navigation and the share intents. Helpers such as idle, next
 * and text come from MenuTest, and startPlay comes from PlayTest.
 */
package bkp.game3824;

import static bkp.game3824.MenuTest.backTwiceGoesToMenu;
import static bkp.game3824.MenuTest.idle;
import static bkp.game3824.MenuTest.next;
import static bkp.game3824.MenuTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import bkp.game3824.inc.MyFunction;
import bkp.game3824.mode.Config;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FaildTest {
    private final MyFunction myFunc = new MyFunction();

    private static void store(ContentValues values) {
        // Writes only the given columns into the config row, leaving the rest as they were.
        new Config(RuntimeEnvironment.getApplication()).change(values);
    }

    @Test
    public void timeOutOpensFaildWithAWayTo24AndTheScores() {
        // The stored best score of 77 is set first, so SceneFaild must show it next to this run's
        // 0.
        ContentValues best = new ContentValues();
        best.put("BestScore", 77);
        store(best);
        // Fixed numbers make the expected formula known in advance.
        ScenePlay play = PlayTest.startPlay("6", "4", "1", "1");
        // 61 seconds takes the round's one-minute countdown, which starts at 01:00, past zero.
        idle(61000);
        Intent intent = shadowOf(play).getNextStartedActivity();
        assertEquals(SceneFaild.class.getName(), intent.getComponent().getClassName());

        // SceneFaild is built from the very intent ScenePlay sent, extras included.
        SceneFaild faild = Robolectric.buildActivity(SceneFaild.class, intent).setup().get();
        ArrayList<String> numbers = new ArrayList<String>(Arrays.asList("6", "4", "1", "1"));
        // The expected text comes from the same solver; for 6 4 1 1 check24 gives 6|M|4|24,
        // 24|S|1|23, 23|A|1|24, so the label must read "((6×4)-1)+1 = 24".
        assertEquals(myFunc.replaceStep24(myFunc.formatStep24(numbers, myFunc.check24(numbers))) + " = 24", text(faild, R.id.ResultLable));
        // TrainingFaildText holds messages separated by "|", and the label must show one of them.
        assertTrue(Arrays.asList(faild.getString(R.string.TrainingFaildText).split("\\|")).contains(text(faild, R.id.FaildTextLable)));
        assertEquals("77", text(faild, R.id.BestScoreLabel));
        // No round was won, so this run's score is 0.
        assertEquals("0", text(faild, R.id.ThisScoreLabel));

        // Waits a second after the screen starts before clicking, then 600 ms for the fade-out
        // after which the next activity starts.
        idle(1000);
        faild.findViewById(R.id.ContinueBtn).performClick();
        idle(600);
        assertEquals(ScenePlay.class.getName(), next(faild));
        // A fresh SceneFaild, because the first one has already started ScenePlay.
        faild = Robolectric.buildActivity(SceneFaild.class, intent).setup().get();
        idle(1000);
        faild.findViewById(R.id.BackMenuBtn).performClick();
        idle(600);
        assertEquals(SceneMenu.class.getName(), next(faild));
        backTwiceGoesToMenu(Robolectric.buildActivity(SceneFaild.class, intent).setup().get());
    }

    @Test
    public void scoreScreenShowsTheStoredRecord() {
        // With the default row, the date label shows today's date in yyyy-MM-dd form.
        SceneScore score = Robolectric.buildActivity(SceneScore.class).setup().get();
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(score, R.id.DateLabel));

        ContentValues record = new ContentValues();
        record.put("BestScore", 57);
        record.put("RoundCount", 3);
        record.put("CostTime", 12);
        record.put("PlayDate", "2026-01-02");
        store(record);
        score = Robolectric.buildActivity(SceneScore.class).setup().get();
        assertEquals("57", text(score, R.id.BestScoreLabel));
        // The ScoreRoundCount and ScoreCostTime strings carry an X placeholder, which the screen
        // fills with the stored values.
        assertEquals(score.getString(R.string.ScoreRoundCount).replace("X", "3"), text(score, R.id.RoundCountLabel));
        assertEquals(score.getString(R.string.ScoreCostTime).replace("X", "12"), text(score, R.id.CostTimeLabel));
        assertEquals("2026-01-02", text(score, R.id.DateLabel));

        idle(1000);
        score.findViewById(R.id.BackMenuBtn).performClick();
        idle(600);
        assertEquals(SceneMenu.class.getName(), next(score));
        backTwiceGoesToMenu(Robolectric.buildActivity(SceneScore.class).setup().get());
    }

    @Test
    public void shareHandsTheTextAndScreenPictureToAndroidsShare() {
        // Deleting the file first means a non-zero length afterwards shows that this click wrote
        // it; mkdirs creates the app's data directory in case it is missing.
        File share = new File("/data/data/bkp.game3824/share.png");
        share.getParentFile().mkdirs();
        share.delete();
        ContentValues record = new ContentValues();
        record.put("BestScore", 57);
        record.put("RoundCount", 3);
        store(record);

        SceneScore score = Robolectric.buildActivity(SceneScore.class).setup().get();
        idle(1000);
        score.findViewById(R.id.ShareBtn).performClick();
        assertTrue(share.length() > 0);
        // The started activity is a chooser that wraps the ACTION_SEND intent in EXTRA_INTENT.
        Intent chooser = shadowOf(score).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // ShareInfo gets X replaced by the round count (3) and Y by the best score (57), and
        // ShareUrl is appended after it.
        assertEquals(score.getString(R.string.ShareInfo).replace("X", "3").replace("Y", "57") + score.getString(R.string.ShareUrl), send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("image/png", send.getType());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM) instanceof Uri);

        // A hand-built intent with the extras SceneFaild reads; the score and round count are
        // passed as strings.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SceneFaild.class);
        intent.putExtra("RoundNumArr", new ArrayList<String>(Arrays.asList("6", "4", "1", "1")));
        intent.putExtra("CurrentScore", "41");
        intent.putExtra("CurrentRoundCount", "2");
        SceneFaild faild = Robolectric.buildActivity(SceneFaild.class, intent).setup().get();
        share.delete();
        idle(1000);
        faild.findViewById(R.id.ShareBtn).performClick();
        assertTrue(share.length() > 0);
        send = shadowOf(faild).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // On the failure screen the text uses this run's round count 2 and score 41, not the
        // stored 3 and 57.
        assertEquals(faild.getString(R.string.ShareInfo).replace("X", "2").replace("Y", "41") + faild.getString(R.string.ShareUrl), send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
