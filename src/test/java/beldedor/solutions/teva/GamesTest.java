/*
 * Plays and follows event 1's games as the staff user under Robolectric: the activities list,
 * gincana team pages and ratings, the quiz, the treasure quest's clues and scanner, and the
 * statistics ranking. Each test reaches its game through Flow's module paging and asserts on shown
 * text or on rows in the back end's Data tables. Tests that switch games off, retype one or move
 * quiz rows to another cid restore those fields in finally. The scanner helpers pass a decoded QR
 * result straight to GameScanActivity.handleResult, after telling Robolectric's media player how
 * long the beep lasts. camera reads the scanner view's private camera wrapper by reflection.
 */
package beldedor.solutions.teva;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import backend.Backend;
import backend.Data;
import beldedor.solutions.teva.activities.modules.ARActivity;
import beldedor.solutions.teva.activities.modules.ActivitiesQuestionsActivity;
import beldedor.solutions.teva.activities.modules.FullScreenVideoActivity;
import beldedor.solutions.teva.activities.modules.GameScanActivity;
import beldedor.solutions.teva.activities.modules.PistasActivity;
import beldedor.solutions.teva.activities.modules.StatisticsActivity;
import beldedor.solutions.teva.utils.Almacen;
import host.Screens;
import me.dm7.barcodescanner.core.BarcodeScannerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The games of event 1 as the staff user (role 1) plays and follows them. */
@RunWith(RobolectricTestRunner.class)
public class GamesTest {

    /** The gincana screen builds its cards slowly on the network thread: waits for a view. */
    private static View await(Flow flow, String id) {
        // At most twenty settles; if the view never appears, flow.view throws with a dump of the
        // screen.
        for (int i = 0; i < 20 && flow.screens.find(id) == null; i++) {
            flow.settle();
        }
        return flow.view(id);
    }

    /** A view of row n of the list, scrolled into sight. */
    private static View row(Flow flow, int n, int id) {
        // Screens.rowView scrolls row n of the rview list into sight before the child with that id
        // is looked up.
        return Screens.rowView(flow.view("rview"), n).findViewById(id);
    }


    /** A gincana team page top to bottom: "date" for a date label, else a card's title and time. */
    private static List<String> page(Flow flow, int n) {
        // Each flipper page is one team; its cards sit in the child with id ll.
        ViewGroup ll = ((ViewGroup) flow.view("vflipper")).getChildAt(n).findViewById(R.id.ll);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < ll.getChildCount(); i++) {
            View title = ll.getChildAt(i).findViewById(R.id.title);
            // A child without a title view is a date label. A card gives its title and time joined
            // by a space, for example "Photo hunt 10:00".
            lines.add(title == null ? "date" : text(title) + " " + text(ll.getChildAt(i).findViewById(R.id.time)));
        }
        return lines;
    }

    private static String text(View view) {
        return String.valueOf(((TextView) view).getText());
    }

    /** The treasure quest's scanner reads a code (the host's media player is told the beep is a short sound). */
    private static Flow scan(String code) {
        // Opens the treasure quest's scanner screen, which read then feeds the code.
        Flow flow = Flow.eventHome().module("Treasure quest").tap("scanbutton");
        read(flow, flow.current(), code);
        return flow;
    }

    private static void read(Flow flow, GameScanActivity scanner, String code) {
        // Registers the beep resource's URI with ShadowMediaPlayer as 100 ms long with no
        // preparation delay, so playing it works under Robolectric.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + scanner.getPackageName() + "/" + R.raw.beep),
                new ShadowMediaPlayer.MediaInfo(100, 0));
        // Gives the scanner a QR result as the camera would; raw bytes and result points are null.
        scanner.handleResult(new Result(code, null, null, BarcodeFormat.QR_CODE));
        flow.settle();
    }

    /** The camera the scanner holds, or null (the scanner view keeps it to itself). */
    private static Object camera(GameScanActivity scanner) throws Exception {
        Field view = GameScanActivity.class.getDeclaredField("scannerView");
        Field camera = BarcodeScannerView.class.getDeclaredField("mCameraWrapper");
        view.setAccessible(true);
        camera.setAccessible(true);
        // Both fields are private, so each needs setAccessible before get. The scanner's
        // scannerView is read first, then that view's mCameraWrapper.
        return camera.get(view.get(scanner));
    }

    @Test
    public void activitiesListsTheActiveGamesAndOpensOneByType() {
        Flow flow = Flow.eventHome().module("Activities");
        // Three active games are listed; row 2 opens the AR screen because of that game's type.
        assertEquals(3, ((RecyclerView) flow.view("rview")).getAdapter().getItemCount());
        flow.row("rview", 2);
        assertTrue(flow.screens.describe(), flow.current() instanceof ARActivity);
    }

    @Test
    public void aSingleActiveGameOpensByItsOwnType() throws Exception {
        // Started first so the games rows exist to switch off before the Flow logs in.
        Backend.start();
        JSONObject gincana = Data.find("games", "cid", 1);
        JSONObject quest = Data.find("games", "cid", 3);
        gincana.put("active", false);
        quest.put("active", false);
        try {
            // The last entry of the reply is an inactive gincana; the one active game is the quiz.
            Flow flow = Flow.eventHome().module("Activities");
            assertTrue(flow.screens.describe(), flow.current() instanceof ActivitiesQuestionsActivity);
        } finally {
            gincana.put("active", true);
            quest.put("active", true);
        }
    }

    @Test
    public void aSingleActiveGameOfAnotherTypeClosesTheProgress() throws Exception {
        Backend.start();
        JSONObject gincana = Data.find("games", "cid", 1);
        JSONObject quiz = Data.find("games", "cid", 2);
        JSONObject quest = Data.find("games", "cid", 3);
        gincana.put("active", false);
        quest.put("active", false);
        // The only active game now has a type no screen opens; the check is that no progress
        // dialog is left showing.
        quiz.put("type", "Bingo");
        try {
            Flow flow = Flow.eventHome().module("Activities");
            assertNull(flow.screens.describe(), Screens.dialog());
        } finally {
            gincana.put("active", true);
            quest.put("active", true);
            quiz.put("type", "Questions");
        }
    }

    @Test
    public void staffRatesATeamsGincanaActivity() throws Exception {
        Flow flow = Flow.eventHome().module("Gincana");
        ViewGroup stars = (ViewGroup) await(flow, "ratingbar");
        assertEquals("Blue", flow.text("team"));
        // The second team's page arrives later, so settle until the flipper has two children.
        for (int i = 0; i < 20 && ((ViewGroup) flow.view("vflipper")).getChildCount() < 2; i++) {
            flow.settle();
        }
        // Each team page has its own order: date label, card, date label, card, with that team's
        // times.
        assertEquals(Arrays.asList("date", "Photo hunt 10:00", "date", "Tapas trail 12:30"), page(flow, 0));
        assertEquals(Arrays.asList("date", "Tapas trail 11:00", "date", "Photo hunt 13:00"), page(flow, 1));
        // a tap on the first page's list, with no move, leaves the page where it is
        flow.touch(((ViewFlipper) flow.view("vflipper")).getChildAt(0).findViewById(R.id.ll), 0);
        assertEquals(0, ((ViewFlipper) flow.view("vflipper")).getDisplayedChild());
        // Child 3 is the fourth star; the gincana row with rid 1 must then hold rating 4.
        Screens.tap(stars.getChildAt(3));
        flow.settle();
        assertEquals(4, Data.find("gincana", "rid", 1).getInt("rating"));
    }

    @Test
    public void quizAnswersAreJudgedAndKept() {
        Flow flow = Flow.eventHome().module("Questions");
        assertEquals("RED", flow.text("team"));
        Screens.tap(row(flow, 0, R.id.button)); // no option chosen yet: nothing is sent
        flow.settle();
        assertEquals(0, Data.where("activityanswers", "uid", 2).length());
        // Choosing an option and sending judges question 0.
        flow.tap("Madrid");
        Screens.tap(row(flow, 0, R.id.button));
        flow.settle();
        // Row 1's send button is fetched before the option 1998 is touched, and that same view is
        // then tapped.
        View send = row(flow, 1, R.id.button);
        flow.touch(flow.view("1998"), 0);
        Screens.tap(send);
        flow.settle();
        // A wrong answer shows Incorrect and disables every option of that question.
        assertEquals("Incorrect", text(row(flow, 1, R.id.answered)));
        ViewGroup options = (ViewGroup) row(flow, 1, R.id.rg);
        for (int i = 0; i < options.getChildCount(); i++) {
            assertTrue(text(options.getChildAt(i)), !options.getChildAt(i).isEnabled());
        }
        // Row 0 keeps its Correct, and both answers are stored for uid 2.
        assertEquals("Correct", text(row(flow, 0, R.id.answered)));
        assertEquals(2, Data.where("activityanswers", "uid", 2).length());
    }

    @Test
    public void aQuizsEmptyNoticeShowsOnceAndGoesWhenAReloadBringsQuestions() throws Exception {
        JSONArray quiz = Data.where("quiz", "cid", 2);
        for (int i = 0; i < quiz.length(); i++) {
            // Moving every quiz row of cid 2 to cid 0 leaves the Questions module with nothing to
            // load.
            quiz.getJSONObject(i).put("cid", 0);
        }
        try {
            Flow flow = Flow.eventHome().module("Questions");
            ViewGroup rl = (ViewGroup) flow.view("rl");
            assertNotNull(flow.screens.describe(), flow.screens.find(flow.screens.current().getString(R.string.activityavailablesoon)));
            // The child count with the notice showing is the baseline; a reload that still finds
            // no questions must not add a second notice.
            int withNotice = rl.getChildCount();
            flow.tap("reload");
            assertEquals(withNotice, rl.getChildCount());
            for (int i = 0; i < quiz.length(); i++) {
                quiz.getJSONObject(i).put("cid", 2);
            }
            flow.tap("reload");
            // With the questions back, a reload leaves two fewer children in rl and the list shows
            // both questions.
            assertEquals(withNotice - 2, rl.getChildCount());
            assertEquals(2, ((RecyclerView) flow.view("rview")).getAdapter().getItemCount());
        } finally {
            // Moves the quiz rows back to cid 2 even if an assertion failed.
            for (int i = 0; i < quiz.length(); i++) {
                quiz.getJSONObject(i).put("cid", 2);
            }
        }
    }

    @Test
    public void arCardShowsThePlayerAndTheCluesOfTheGame() {
        Flow flow = Flow.eventHome().module("Treasure quest");
        // The quest card shows the team, player name and game name from the back end.
        assertEquals("Explorers", flow.text("team"));
        assertEquals("Carlos Ruiz", flow.text("name"));
        assertEquals("Old town treasure quest", flow.text("gamename"));
        flow.tap("cluesbutton");
        // The clues button opens the clue list, whose first sender is The fountain.
        assertTrue(flow.current() instanceof PistasActivity);
        assertEquals("The fountain", flow.text("sender"));
    }

    @Test
    public void aGameCodeUnlocksItsVideo() {
        FullScreenVideoActivity video = scan("TQ-TOWER").current();
        // A known code opens the full-screen video at the back end's base plus the code's
        // gamevideo path.
        assertEquals(Data.base() + "gamevideo/tower.mp4", video.getIntent().getStringExtra("url"));
    }

    @Test
    public void theScannerLetsTheCameraGoWhileTheVideoPlaysAndTakesItBackAfter() throws Exception {
        Flow flow = Flow.eventHome().module("Treasure quest").tap("scanbutton");
        GameScanActivity scanner = flow.current();
        read(flow, scanner, "TQ-TOWER");
        assertTrue(flow.screens.describe(), flow.current() instanceof FullScreenVideoActivity);
        // While the video plays, the scanner holds no camera; after going back it has one again.
        assertNull(camera(scanner));
        flow.back();
        assertNotNull(camera(scanner));
    }

    @Test
    public void aCodeTheServerRefusesShowsTheRequestError() {
        Flow flow = Flow.eventHome().module("Treasure quest").tap("scanbutton");
        GameScanActivity scanner = flow.current();
        ((Almacen) scanner.getApplication()).setToken("a-session-the-server-ended"); // so the server refuses the code
        read(flow, scanner, "TQ-TOWER");
        // With a token the server refuses, the scan shows the request error text.
        assertNotNull(flow.screens.describe(), flow.screens.find(scanner.getString(R.string.errorinrequest)));
    }

    @Test
    public void aWrongCodeCostsAHeart() {
        scan("NOT-A-CLUE");
        // A wrong code hides the third heart and leaves the second visible.
        assertEquals(View.INVISIBLE, Screens.dialog().findViewById(R.id.heart3).getVisibility());
        assertEquals(View.VISIBLE, Screens.dialog().findViewById(R.id.heart2).getVisibility());
    }

    @Test
    public void statisticsRankTeamsAndPlayersByTheKeptAnswers() {
        // Row 1 of the activities list opens the statistics screen.
        Flow flow = Flow.eventHome().module("Activities").row("rview", 1);
        assertTrue(flow.current() instanceof StatisticsActivity);
        assertEquals("Blue", flow.text("teamname"));
        // The top team's score and top player come from the answers kept in the back end.
        assertEquals("3", flow.text("score"));
        assertEquals("Marta Diez", flow.text("name"));
    }
}
