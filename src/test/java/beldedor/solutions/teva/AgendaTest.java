/*
 * Tests the agenda, question switches, the day-by-day agenda, virtual rooms, presentations and
 * videos of the staff user's event, plus one agenda case on event 2 as the attendee. The app loads
 * data on worker threads, so several tests wrap steps in until. It calls settle up to twenty times
 * until a screen or Data condition holds. Dates are compared with Utils.getFecha for today, and
 * stored ratings, questions and answer flags are checked in the back end's tables. Tests that edit
 * seed records put the old values back in finally. The video tests read the player view's media
 * item and watch the ExoPlayer playback thread end.
 */
package beldedor.solutions.teva;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.PlayerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import backend.Backend;
import backend.Data;
import beldedor.solutions.teva.activities.modules.AgendaActivity;
import beldedor.solutions.teva.activities.modules.AgendaDetailActivity;
import beldedor.solutions.teva.activities.modules.Agendav2;
import beldedor.solutions.teva.activities.modules.LocationDetailActivity;
import beldedor.solutions.teva.activities.modules.VideoActivity;
import beldedor.solutions.teva.utils.Utils;
import host.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AgendaTest {

    private static TextView star(Flow flow, int n) {
        // The rating bar's children are its stars in order, so star n is child n - 1: star 4 is
        // child 3.
        return (TextView) ((ViewGroup) flow.view("ratingbar")).getChildAt(n - 1);
    }

    /** Lets the app's worker threads and calls go on until the condition holds (settle may end before a call is sent). */
    private static Flow until(Flow flow, BooleanSupplier done) {
        // At most twenty rounds. If the condition never holds, the loop just ends and the caller's
        // next assertion reports it.
        for (int i = 0; i < 20 && !done.getAsBoolean(); i++) {
            flow.settle();
        }
        return flow;
    }

    private static Flow until(Flow flow, String id) {
        // Waits for a view that Screens can find by that id or text.
        return until(flow, () -> flow.screens.find(id) != null);
    }


    private static boolean active(int answer) {
        // optBoolean gives false when the answer row has no active field.
        return Data.find("activityanswers", "id", answer).optBoolean("active");
    }

    @Test
    public void agendaOpensOnTodayRatesAndAsks() {
        // Waits for the date label, which appears only once the agenda's data has arrived.
        Flow flow = until(Flow.eventHome().tap("Agenda"), "date");
        assertTrue(flow.screens.describe(), flow.current() instanceof AgendaActivity);
        assertEquals(Utils.getFecha(), flow.text("date"));
        assertEquals("Digital events", flow.text("eventtitle"));
        // every session of the day is on its page, and only those
        String page = flow.screens.describe();
        assertTrue(page, page.contains("Panel: the year ahead") && !page.contains("Closing"));
        // a start with a fraction of a second keeps its own minute (18:00, not 18:10)
        assertTrue(page, page.contains("Meet the speakers") && !page.contains("18:10"));
        // Tapping star 4 must create an agendaratings row with aid 4 and rate 4; until waits
        // because the call may still be unsent after one settle.
        Screens.tap(star(flow, 4));
        until(flow, () -> Data.find("agendaratings", "aid", 4) != null);
        assertEquals(4, Data.find("agendaratings", "aid", 4).optInt("rate"));

        // Read from the current screen's resources before asking, so the match follows the locale.
        String sent = flow.screens.current().getString(R.string.questionsent);
        flow.tap("askbutton").type("question", "Will the slides be shared?").tap("okbutton");
        until(flow, () -> flow.screens.describe().contains(sent));
        assertTrue(flow.screens.describe(), flow.screens.describe().contains(sent));
        assertEquals(1, Data.where("agendaquestions", "question", "Will the slides be shared?").length());

        // Going back and opening Agenda again shows the stored rating: star 4 is coloured unlike
        // star 5.
        until(flow.tap("flecha").tap("Agenda"), "date");
        assertNotEquals(star(flow, 4).getCurrentTextColor(), star(flow, 5).getCurrentTextColor());
    }

    @Test
    public void aTapOnASessionsPlaceAfterSwipesOpensThePlace() {
        Flow flow = until(Flow.eventHome().tap("Agenda"), "date");
        // One swipe each way brings the flipper back to today's page before the place is tapped.
        Screens.swipe(flow.view("vflipper"), true);
        Screens.swipe(flow.view("vflipper"), false);
        flow.settle();
        assertEquals(Utils.getFecha(), flow.text("date"));
        // With dx 0, touch is a down and up at the same spot, a tap with no move, so it must open
        // the session's place.
        flow.touch(flow.view("Main hall"), 0);
        assertTrue(flow.screens.describe(), flow.current() instanceof LocationDetailActivity);
    }

    @Test
    public void agendaOpensOnTodayPastADayWithNoSessionInTheLanguageAndShowsASpeakerWithoutLastName() {
        // event 2: yesterday has only a Spanish session; today's "Partner stories" has speaker Nuria, no last name, no image
        Flow flow = until(new Flow().login(Flow.ATTENDEE, Flow.ATTENDEE_PASS, 1).tap("Agenda"), "date");
        assertEquals(Utils.getFecha(), flow.text("date"));
        assertEquals("Nuria", flow.text("speaker"));
    }

    @Test
    public void aQuestionsStateFlipsAndTheNextReadShowsIt() throws Exception {
        // Opens row 1 of the activities list, whose enabled switch tracks the activityanswers row
        // with id 1.
        Flow flow = Flow.eventHome().module("Activities").row("rview", 1);
        try {
            // performClick flips the switch; until waits for the answer row to read inactive.
            flow.view("enabled").performClick();
            until(flow, () -> !active(1));
            assertFalse(active(1));
            // Reopening the row reads the state again, and the switch must show it unchecked.
            flow.tap("flecha").row("rview", 1);
            assertFalse(((Checkable) flow.view("enabled")).isChecked());
            flow.view("enabled").performClick();
            until(flow, () -> active(1));
            assertTrue(active(1));
        } finally {
            // Puts active back even when an assertion fails, so other tests see the seed value.
            Data.find("activityanswers", "id", 1).put("active", true);
        }
    }

    @Test
    public void agendaV2ListsTheDaysAndADayItsSessions() {
        Flow flow = Flow.eventHome();
        // Starts Agendav2 by intent on top of the event home; its day list shows dates as text, so
        // today's entry is tapped by Utils.getFecha.
        flow.screens.start(new Intent(RuntimeEnvironment.getApplication(), Agendav2.class));
        flow.settle();
        flow.tap(Utils.getFecha());
        assertTrue(flow.screens.describe(), flow.current() instanceof AgendaDetailActivity);
        assertEquals(Utils.getFecha(), flow.text("toolbar_title"));
        String screen = flow.screens.describe();
        // Only today's sessions show, so a session from another day, Closing, must be absent.
        assertTrue(screen, screen.contains("Digital events") && !screen.contains("Closing"));
    }

    /** Today's sessions, as Agendav2 opens them. */
    private static Flow today() {
        Flow flow = Flow.eventHome();
        flow.screens.start(new Intent(RuntimeEnvironment.getApplication(), Agendav2.class));
        flow.settle();
        // today() is the same path as the test above, ending on AgendaDetailActivity for today.
        return flow.tap(Utils.getFecha());
    }

    @Test
    public void sessionRowsReusedWhileScrollingShowTheirOwnTimeButtonStarsDescriptionAndPlace() {
        Flow flow = today();
        RecyclerView list = (RecyclerView) flow.view("rview");
        int rows = list.getAdapter().getItemCount();
        // Walks down the list and back up: for step >= rows the index is 2*rows - 1 - step, so
        // with 3 rows, steps 3, 4 and 5 give 2, 1 and 0 and each row is bound a second time.
        for (int step = 0; step < 2 * rows; step++) { // down the list and back up
            View row = Screens.rowView(list, step < rows ? step : 2 * rows - 1 - step);
            String title = String.valueOf(((TextView) row.findViewById(R.id.eventtitle)).getText());
            boolean coffee = title.equals("Late coffee");
            boolean noQuestions = title.equals("Workshop: better badges");
            // The session without questions hides its ask button and the coffee hides its stars;
            // every other row must show both, whichever row its view last held.
            assertEquals(title, noQuestions ? View.GONE : View.VISIBLE, row.findViewById(R.id.askbutton).getVisibility());
            assertEquals(title, coffee ? View.GONE : View.VISIBLE, row.findViewById(R.id.ratingbar).getVisibility());
            if (title.equals("Meet the speakers")) // a start with a fraction of a second keeps its minute
                assertEquals("18:00", String.valueOf(((TextView) row.findViewById(R.id.timein)).getText()));
            if (coffee) {
                // The coffee has no description, so its subtitle must be empty rather than another
                // row's text.
                assertEquals("", String.valueOf(((TextView) row.findViewById(R.id.eventsubtitle)).getText()));
                // Tapping the coffee's place must keep the day screen current.
                Screens.tap(row.findViewById(R.id.location));
                flow.settle();
                assertTrue(flow.screens.describe(), flow.current() instanceof AgendaDetailActivity);
            }
        }
    }

    @Test
    public void aDaysSessionsShowASpeakerWithAnEmptyNameAndNoPicture() throws Exception {
        // Started first so Data already holds the speaker rows to edit before today() builds its
        // Flow.
        Backend.start();
        JSONObject tomas = Data.find("speakers", "id", 4);
        tomas.put("name", "");
        try {
            String screen = today().screens.describe();
            // The session and its company still show when the speaker's name is the empty string.
            assertTrue(screen, screen.contains("Workshop: better badges") && screen.contains("Badge Works"));
        } finally {
            // Restores the seed name for later tests.
            tomas.put("name", "Tomas");
        }
    }

    @Test
    public void virtualRoomsAreListed() {
        // Flow.module pages the home with More until the Virtual rooms button shows.
        Flow flow = Flow.eventHome().module("Virtual rooms");
        String screen = flow.screens.describe();
        assertTrue(screen, screen.contains("Networking room") && screen.contains("Partners' meeting"));
    }

    @Test
    public void presentationsCycleInTheSlider() {
        Flow flow = Flow.eventHome().module("Presentations");
        assertEquals("Keynote", flow.text("title"));
        // Ten seconds on the main looper let the slider move from the first presentation to the
        // next.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("Travel trends", flow.text("title"));
    }

    @Test
    public void aVideoFileOpensThePlayerWithItsUrl() {
        Flow flow = Flow.eventHome().module("Videos").row("rview", 0);
        assertTrue(flow.screens.describe(), flow.current() instanceof VideoActivity);
        assertEquals("A short film about the summit.", flow.text("description"));
        PlayerView view = (PlayerView) flow.view("andExoPlayerView");
        String url = String.valueOf(view.getPlayer().getCurrentMediaItem().playbackProperties.uri);
        // The player's current media item must point at the back end's address for the video file.
        assertEquals(Data.url("video/welcome.mp4"), url);
    }

    /**
     * Collects the live threads named ExoPlayer:Playback, the name ExoPlayer gives its playback
     * thread.
     */
    private static Set<Thread> playbackThreads() {
        Set<Thread> found = new HashSet<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("ExoPlayer:Playback")) {
                found.add(t);
            }
        }
        return found;
    }

    @Test
    public void closingTheVideoReleasesItsPlayer() throws Exception {
        Set<Thread> before = playbackThreads();
        Flow flow = Flow.eventHome().module("Videos").row("rview", 0);
        Set<Thread> playing = playbackThreads();
        // Dropping threads that existed before leaves only the one this video's player started.
        playing.removeAll(before);
        assertEquals(1, playing.size());
        flow.tap("flecha");
        Thread playback = playing.iterator().next();
        // Waits up to two seconds for that thread to end; if it is still alive, the player was not
        // released.
        playback.join(2000);
        assertFalse(playback.isAlive());
    }
}
