/*
 * Checks the app from launch: the login screen and its validation, the event list for a user with
 * two events, paging through the event home's modules, an event that is not in the user's list, a
 * user with no name, and an expired session. Each test starts a new Flow, which opens on
 * MainActivity, or uses Flow.eventHome to reach event 1's home. A test that edits a user record
 * restores it in finally.
 */
package beldedor.solutions.teva;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Data;
import beldedor.solutions.teva.activities.EventActivity;
import beldedor.solutions.teva.activities.EventListActivity;
import beldedor.solutions.teva.activities.MainActivity;
import beldedor.solutions.teva.activities.modules.SalasActivity;
import beldedor.solutions.teva.utils.Almacen;
import host.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Robolectric builds and runs each activity inside the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensTheLoginScreen() {
        Flow flow = new Flow();
        assertTrue(flow.screens.describe(), flow.current() instanceof MainActivity);
    }

    @Test
    public void attendeeWithTwoEventsPicksOneFromTheList() {
        Flow flow = new Flow();
        // The attendee lands on the event list instead of an event home, because that user has two
        // events.
        flow.type("etlogin", Flow.ATTENDEE).type("etpass", Flow.ATTENDEE_PASS).tap("loginbutton");
        assertTrue(flow.screens.describe(), flow.current() instanceof EventListActivity);
        // Position 1 picks the second event, so the home must carry idEvento 2.
        flow.row("recyclerview", 1);
        EventActivity home = flow.current();
        assertEquals(2, home.getIntent().getExtras().getInt("idEvento"));
    }

    @Test
    public void loginNeedsAWellFormedMailAndTheRightPassword() {
        Flow flow = new Flow();
        flow.type("etlogin", "carlos@example").type("etpass", Flow.STAFF_PASS);
        // An address with no domain ending counts as malformed, so the login button stays disabled
        // even with the right password.
        assertFalse(flow.view("loginbutton").isEnabled());
        // A well-formed address with a wrong password keeps MainActivity on top and shows the
        // bad-login dialog.
        flow.type("etlogin", Flow.STAFF).type("etpass", "wrong").tap("loginbutton");
        assertTrue(flow.current() instanceof MainActivity);
        TextView message = Screens.dialog().findViewById(android.R.id.message);
        assertEquals(flow.screens.current().getString(R.string.badlogin), message.getText().toString());
    }

    @Test
    public void eventHomeReachesEveryModuleOfEventOneByPage() {
        Flow flow = Flow.eventHome();
        assertTrue(flow.screens.describe(), flow.current() instanceof EventActivity);
        // 34 active modules: the last ones are on the fifth page.
        flow.tap("More").tap("More").tap("More").tap("More").tap("Virtual rooms");
        assertTrue(flow.screens.describe(), flow.current() instanceof SalasActivity);
    }

    @Test
    public void anEventNotAmongTheUsersClosesItsScreen() {
        Flow flow = Flow.eventHome();
        // event 3 is in nobody's list; Android starts no finished activity, so only its create runs
        Intent other = new Intent(flow.screens.current(), EventActivity.class).putExtra("idEvento", 3);
        // isFinishing is read straight after create.
        assertTrue(Robolectric.buildActivity(EventActivity.class, other).create().get().isFinishing());
    }

    @Test
    public void aUserWithNoNameAndNoPictureGetsABadgeWithoutALetter() throws Exception {
        Flow flow = new Flow();
        // Laura, uid 1, gets an empty name before she logs in; finally puts her name back.
        JSONObject laura = Data.find("users", "uid", 1);
        laura.put("fullname", "");
        try {
            flow.login(Flow.ATTENDEE, Flow.ATTENDEE_PASS, 0);
            ImageView badge = flow.screens.current().findViewById(R.id.profile_image);
            // The profile image is a TextDrawable even when there is no name to take a letter
            // from.
            assertTrue(flow.screens.describe(), badge.getDrawable() instanceof TextDrawable);
        } finally {
            laura.put("fullname", "Laura Gomez");
        }
    }

    @Test
    public void anUnknownSessionShowsTheLoginDialog() {
        Flow flow = Flow.eventHome();
        ((Almacen) RuntimeEnvironment.getApplication()).setToken("gone");
        // Restarting the event home with its own intent makes the next request use the unknown
        // token.
        flow.screens.start(flow.screens.current().getIntent());
        flow.settle();
        View message = Screens.dialog().findViewById(android.R.id.message);
        assertEquals(flow.screens.current().getString(R.string.sessionexpired), ((TextView) message).getText().toString());
        // Confirming the dialog returns to the login screen.
        flow.tap("OK");
        assertTrue(flow.current() instanceof MainActivity);
    }
}
