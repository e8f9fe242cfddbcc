/*
 * Robolectric tests of how a finished round updates the stored best score, asks once for a
 * nickname, posts the score to a local ScoreServer and shows the score board. Each test starts
 * that server on a free port and points the JVM's plain-HTTP proxy at it, so game requests and
 * board() fetches for the scores host reach it without resolving any name. The server field is
 * shared by setup, teardown and the one test that restarts it to get an empty board.
 */
package bkp.game3824;

import static bkp.game3824.MenuTest.idle;
import static bkp.game3824.PlayTest.startPlay;
import static bkp.game3824.MenuTest.next;
import static bkp.game3824.MenuTest.text;
import static bkp.game3824.PlayTest.winRound;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import bkp.game3824.inc.MyFunction;
import bkp.game3824.mode.Config;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import scoreserver.ScoreServer;

@RunWith(RobolectricTestRunner.class)
public class ScoreTest {
    private HttpServer server;

    @Before
    public void pointTheGameAtTheScoreServer() throws Exception {
        // Port 0 lets the OS pick a free port; the real port is read back from getAddress on the
        // next lines.
        server = ScoreServer.start(0);
        // http.proxyHost and http.proxyPort cover http: URLs only, which is why board() fetches
        // over http and not https.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
    }

    @After
    public void stopTheScoreServer() {
        server.stop(0);
        // Clearing the properties keeps later tests from being routed to a stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * Builds a fresh Config each call, so every assertion reads the values stored at that moment.
     */
    private static ContentValues config() {
        return new Config(RuntimeEnvironment.getApplication()).detail();
    }

    private static void store(String key, Object value) {
        ContentValues values = new ContentValues();
        // Every value is stored as its toString() text, so store("BestScore", 0) writes "0"; a
        // null value would throw here.
        values.put(key, value.toString());
        new Config(RuntimeEnvironment.getApplication()).change(values);
    }

    /** The board page the score server answers, after waiting up to 5 s for it to hold text. */
    private static String board(String text) throws Exception {
        // Polls up to 50 times with a 100 ms sleep before each fetch, so the first read comes
        // after 100 ms. If the text never appears, the last page is returned, which lets a caller
        // assert absence after the full 5 s.
        String page = "";
        for (int i = 0; i < 50 && !page.contains(text); i++) {
            Thread.sleep(100);
            // Sign=x is never checked: ScoreServer's list handler reads only Language.
            try (InputStream in = new URL("http://scores.example/api/ScoreList.php?Sign=x&Language=en").openStream()) {
                page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        return page;
    }

    /** Types the name into the nickname dialog and presses the button. */
    private static void answerNameDialog(String name, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Fails unless the newest dialog carries the InputNickName title. Its view must itself be
        // an EditText, or the cast throws.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.InputNickName), shadowOf(dialog).getTitle().toString());
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(button).performClick();
        idle(100);
    }

    @Test
    public void aNewBestIsStoredAndALowerTotalChangesNothing() {
        // With a best of 1000, this round's total must stay below it: the best is unchanged and no
        // dialog has been shown since the test began.
        store("BestScore", 1000);
        ScenePlay play = startPlay();
        idle(2000);
        winRound(play);
        assertEquals(1000, (int) config().getAsInteger("BestScore"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        store("BestScore", 0);
        play = startPlay();
        idle(3000);
        winRound(play);
        ContentValues stored = config();
        int score = Integer.parseInt(text(play, R.id.ResultViewCurrentScroe));
        assertTrue(score > 50);
        assertEquals(score, (int) stored.getAsInteger("BestScore"));
        assertEquals(1, (int) stored.getAsInteger("RoundCount"));
        // CostTime plus score must equal 60; for example, a score of 57 must be stored with a
        // CostTime of 3.
        assertEquals(60 - score, (int) stored.getAsInteger("CostTime"));
        // The date uses the default time zone, so the check fails if the day changes during the
        // test.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), stored.getAsString("PlayDate"));
    }

    @Test
    public void aNicknameIsAskedOnceAndTheScoreReachesTheBoard() throws Exception {
        ScenePlay play = startPlay();
        winRound(play);
        answerNameDialog("A", DialogInterface.BUTTON_POSITIVE);
        // A positive answer with the one-letter name "A" still leaves Name empty.
        assertEquals("", config().getAsString("Name"));

        store("BestScore", 0);
        play = startPlay();
        winRound(play);
        answerNameDialog("Ann & Bo", DialogInterface.BUTTON_NEGATIVE);
        assertEquals("", config().getAsString("Name"));
        // Waits the full 5 s, then checks that the cancelled name left the board with no entry.
        assertFalse(board("<li>").contains("<li>"));

        store("BestScore", 0);
        play = startPlay();
        winRound(play);
        answerNameDialog("Ann & Bo", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Ann & Bo", config().getAsString("Name"));
        String score = text(play, R.id.ResultViewCurrentScroe);
        // The server escapes "&" to "&amp;" in the list, so the stored name shows as "Ann &amp;
        // Bo".
        assertTrue(board("<li>").contains("<li>Ann &amp; Bo " + score + "</li>"));

        // Restarting gives an empty board, and reset() clears the dialog record. Once a name is
        // stored, a new best is sent with no dialog at all.
        stopTheScoreServer();
        pointTheGameAtTheScoreServer();
        store("BestScore", 0);
        ShadowAlertDialog.reset();
        play = startPlay();
        winRound(play);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(board("<li>").contains("<li>Ann &amp; Bo " + text(play, R.id.ResultViewCurrentScroe) + "</li>"));
    }

    @Test
    public void anUnreachableServerLeavesTheGameGoingOn() {
        // Stopping the server first makes the score upload fail. The stored name lets the round
        // finish without a dialog.
        server.stop(0);
        store("Name", "Ann");
        ScenePlay play = startPlay();
        winRound(play);
        idle(1000);
        play.findViewById(R.id.ResultViewBtn).performClick();
        idle(1000);
        assertEquals(View.GONE, play.findViewById(R.id.ResultView).getVisibility());
        // After the result view is dismissed, play goes on: RoundText with its "X" replaced by 2
        // shows the second round.
        assertEquals(play.getString(R.string.RoundText).replace("X", "2"), text(play, R.id.RoundCount));
    }

    @Test
    public void boardLoadsTheScoreListForThisInstallAndLanguage() {
        String sign = new MyFunction().getMyUUID(RuntimeEnvironment.getApplication());
        SceneBoard board = Robolectric.buildActivity(SceneBoard.class).setup().get();
        WebView web = board.findViewById(R.id.MainWebView);
        assertEquals("https://scores.example/api/ScoreList.php?Sign=" + sign + "&Language=en", shadowOf(web).getLastLoadedUrl());
        assertFalse(web.getSettings().getDisplayZoomControls());
        // Returning true means the WebView loads the link itself, which is why the next line sees
        // it as the last loaded URL.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://scores.example/next"));
        assertEquals("http://scores.example/next", shadowOf(web).getLastLoadedUrl());

        // Only the language part of the zh-rCN qualifier reaches the URL, as Language=zh.
        RuntimeEnvironment.setQualifiers("zh-rCN");
        board = Robolectric.buildActivity(SceneBoard.class).setup().get();
        web = board.findViewById(R.id.MainWebView);
        assertEquals("https://scores.example/api/ScoreList.php?Sign=" + sign + "&Language=zh", shadowOf(web).getLastLoadedUrl());

        idle(1000);
        board.findViewById(R.id.BackBtn).performClick();
        assertEquals(SceneMenu.class.getName(), next(board));
        MenuTest.backTwiceGoesToMenu(board);
    }
}
