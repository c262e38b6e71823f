package beldedor.solutions.teva;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import beldedor.solutions.teva.activities.EventActivity;
import beldedor.solutions.teva.activities.EventListActivity;
import beldedor.solutions.teva.activities.MainActivity;
import beldedor.solutions.teva.activities.modules.SalasActivity;
import beldedor.solutions.teva.utils.Almacen;
import host.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
        flow.type("etlogin", Flow.ATTENDEE).type("etpass", Flow.ATTENDEE_PASS).tap("loginbutton");
        assertTrue(flow.screens.describe(), flow.current() instanceof EventListActivity);
        flow.row("recyclerview", 1);
        EventActivity home = flow.current();
        assertEquals(2, home.getIntent().getExtras().getInt("idEvento"));
    }

    @Test
    public void loginNeedsAWellFormedMailAndTheRightPassword() {
        Flow flow = new Flow();
        flow.type("etlogin", "carlos@example").type("etpass", Flow.STAFF_PASS);
        assertFalse(flow.view("loginbutton").isEnabled());
        flow.type("etlogin", Flow.STAFF).type("etpass", "wrong").tap("loginbutton");
        assertTrue(flow.current() instanceof MainActivity);
        TextView message = Screens.dialog().findViewById(android.R.id.message);
        assertEquals(flow.screens.current().getString(R.string.badlogin), message.getText().toString());
    }

    @Test
    public void eventHomeReachesEveryModuleOfEventOneByPage() {
        Flow flow = Flow.eventHome();
        assertTrue(flow.screens.describe(), flow.current() instanceof EventActivity);
        // 34 active modules: the last ones are on the fourth page.
        flow.tap("More").tap("More").tap("More").tap("Virtual rooms");
        assertTrue(flow.screens.describe(), flow.current() instanceof SalasActivity);
    }

    @Test
    public void anUnknownSessionShowsTheLoginDialog() {
        Flow flow = Flow.eventHome();
        ((Almacen) RuntimeEnvironment.getApplication()).setToken("gone");
        flow.screens.start(flow.screens.current().getIntent());
        flow.settle();
        View message = Screens.dialog().findViewById(android.R.id.message);
        assertEquals(flow.screens.current().getString(R.string.sessionexpired), ((TextView) message).getText().toString());
        flow.tap("OK");
        assertTrue(flow.current() instanceof MainActivity);
    }
}
