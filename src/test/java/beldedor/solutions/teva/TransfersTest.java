/*
 * Robolectric tests that drive the app from the event home through a Flow helper: open a module,
 * page through the transfer terminals, wait out the transfer list's progress dialog, then check
 * passenger rows and vehicle headers found by their visible text. Staff edits and drag-and-drop
 * moves are checked after a refresh, both on screen and in the shared Data rows. Other tests cover
 * the read-only view for role four, the sign screens, provider comments and the providers map. One
 * test changes Data rows directly and restores them in a finally block, because other tests start
 * from the same rows.
 */
package beldedor.solutions.teva;

import android.app.Dialog;
import android.os.Looper;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Data;
import beldedor.solutions.teva.activities.modules.LogoActivity;
import beldedor.solutions.teva.activities.modules.LogoNameActivity;
import beldedor.solutions.teva.activities.modules.MapProvidersActivity;
import beldedor.solutions.teva.activities.modules.ProviderDetailsActivity;
import beldedor.solutions.teva.adapters.TransferAdapter;
import beldedor.solutions.teva.components.HeaderComponent;
import beldedor.solutions.teva.components.HeaderListComponent;
import beldedor.solutions.teva.utils.Almacen;
import host.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Transfers (arrivals, departures, signs) and providers of event 1. */
@RunWith(RobolectricTestRunner.class)
public class TransfersTest {

    /** The event home, paged on to the module's button, then the module. */
    private static Flow open(Flow flow, String module) {
        // Settles up to 20 times until a view with the text "More" appears; after the last try it
        // calls module() anyway, so a home that never loads fails there instead of looping
        // forever.
        for (int i = 0; i < 20 && flow.screens.find("More") == null; i++) {
            flow.settle(); // settle can return between two calls of the login's chain
        }
        return flow.module(module);
    }

    /** The transfer list keeps its progress dialog up for ten seconds after each build. */
    private static Flow loaded(Flow flow) {
        flow.settle();
        // The first settle lets the build start its dialog; idling the main looper for 11 seconds
        // moves the clock past the ten-second dismissal; the last settle runs whatever that
        // dismissal posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        flow.settle();
        return flow;
    }

    /** The vehicles of a terminal: Transfer, arrivals or departures, then the terminal's row. */
    private static Flow terminal(Flow flow, String way, int row) {
        // The order matters: open the module, pick arrivals or departures, tap the given row of
        // the "rview" list, and only then wait for the list to load.
        return loaded(open(flow, "Transfer").tap(way).row("rview", row));
    }

    /** A passenger's row, by name. */
    private static View passenger(Flow flow, String name) {
        View v = flow.view(name);
        // Climbs from the name's text view to the row whose parent is the ListView. A name that is
        // not inside any ListView climbs past the root and ends in an exception instead of
        // returning.
        while (!(v.getParent() instanceof ListView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** The view at that distance after a vehicle's header (1: its type and seats, 2: its passenger list). */
    private static View vehicle(Flow flow, String notes, int after) {
        View v = flow.view(notes);
        // Climbs to the enclosing HeaderComponent and then takes a sibling by offset. For example,
        // a header at child index 4 with after 2 gives child 6, its passenger ListView. An offset
        // past the last child gives null.
        while (!(v instanceof HeaderComponent)) {
            v = (View) v.getParent();
        }
        ViewGroup ll = (ViewGroup) v.getParent();
        return ll.getChildAt(ll.indexOfChild(v) + after);
    }

    private static void drag(ViewGroup ll, Object passenger, ListView to) {
        // STARTED, DROP and ENDED are sent in that order with the passenger as local state. Every
        // ListView directly under ll gets STARTED and ENDED, but only the target gets DROP, so a
        // null target models a drop outside every list.
        for (int action : new int[]{DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED}) {
            DragEvent event = DragEventBuilder.newBuilder().setAction(action).setLocalState(passenger).setResult(true).build();
            for (int i = 0; i < ll.getChildCount(); i++) {
                if (ll.getChildAt(i) instanceof ListView && (action != DragEvent.ACTION_DROP || ll.getChildAt(i) == to)) {
                    ll.getChildAt(i).dispatchDragEvent(event);
                }
            }
        }
    }

    @Test
    public void aVehicleHeaderInflatedFromALayoutShowsEmpty() {
        // Builds the header from an empty attribute set, with no inflated parent, and checks that
        // its spinner view still exists.
        HeaderListComponent header = new HeaderListComponent(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
        assertNotNull(header.findViewById(R.id.spinnercomponent));
    }

    @Test
    public void staffEditsOfVehiclesAndPassengersShowOnTheReload() {
        // Row 1 of arrivals is terminal T4, as the title check below confirms.
        Flow flow = terminal(Flow.eventHome(), "arrivals", 1);
        assertEquals("T4", flow.text("toolbar_title"));
        ((Spinner) passenger(flow, "Ana Torres").findViewById(R.id.spinner)).setSelection(1);
        ((Spinner) vehicle(flow, "Driver Luis, meeting point exit 2", 1).findViewById(R.id.spinner)).setSelection(3);
        // Lets the spinners' selection listeners run before the next step reads the screen.
        flow.settle();

        Screens.tap(passenger(flow, "Bruno Diaz").findViewById(R.id.newcarbutton));
        flow.settle();
        // The edit dialog is held here so that savechanges is looked up in this dialog after the
        // flight prompt has opened and closed.
        Dialog edit = Screens.dialog();
        flow.tap("flightet").type("question", "UX1096").tap("okbutton");
        Screens.tap(edit.findViewById(R.id.savechanges));
        loaded(flow);

        Screens.tap(passenger(flow, "Sofia Leon").findViewById(R.id.newcarbutton));
        // Tapping newcar in Sofia's dialog puts her in a new vehicle and rebuilds the list.
        loaded(flow.tap("newcar"));
        // the rebuilt rows send no status: Laura's keeps the time of her last change
        assertEquals("09:05", ((TextView) passenger(flow, "Laura Gomez").findViewById(R.id.statustime)).getText().toString());

        ViewGroup ll = (ViewGroup) flow.view("ll");
        ListView luis = (ListView) vehicle(flow, "Driver Luis, meeting point exit 2", 2);
        ListView marta = (ListView) vehicle(flow, "Driver Marta, car park P1", 2);
        // Moves the first passenger of Marta's list into Luis's list; the checks below show that
        // this passenger is Pedro Sanz and that Marta's vehicle is then gone.
        drag(ll, ((TransferAdapter) marta.getAdapter()).getItem(0), luis);
        loaded(flow);

        // The refresh rebuilds the list, so each check below shows that an earlier edit was kept,
        // not just shown.
        loaded(flow.tap("refresh"));
        assertEquals(1, ((Spinner) passenger(flow, "Ana Torres").findViewById(R.id.spinner)).getSelectedItemPosition());
        assertEquals("UX1096", ((TextView) passenger(flow, "Bruno Diaz").findViewById(R.id.flighttv)).getText().toString());
        assertEquals("4/50", ((TextView) vehicle(flow, "Driver Luis, meeting point exit 2", 1).findViewById(R.id.plazas)).getText().toString());
        assertEquals(passenger(flow, "Pedro Sanz").getParent(), vehicle(flow, "Driver Luis, meeting point exit 2", 2));
        assertNull(flow.screens.find("Driver Marta, car park P1"));
        // Passenger 5 is Sofia. Her new vehicle has type 1, and a count of 1 in her list shows she
        // is alone in it.
        JSONObject sofia = Data.find("passengers", "id", 5);
        assertEquals(1, Data.find("vehicles", "id", sofia.optInt("vid")).optInt("vehicleType"));
        assertEquals(1, ((ListView) passenger(flow, "Sofia Leon").getParent()).getCount());
    }

    @Test
    public void theDragDialogClosesAfterADropOutsideTheListsAndAfterAReloadWithoutTheDropsVehicle() throws Exception {
        // The test writes passengers 6 and 7 into the shared Data, so the finally block puts back
        // their starting vehicles, 3 and 4, even when an assert fails.
        try {
            Flow flow = terminal(Flow.eventHome(), "arrivals", 0);
            ViewGroup ll = (ViewGroup) flow.view("ll");
            ListView pablo = (ListView) vehicle(flow, "Driver Pablo, taxi rank", 2);
            // The null target gets no DROP, so this is a drop outside the lists; after loading, no
            // drag dialog may remain.
            drag(ll, ((TransferAdapter) pablo.getAdapter()).getItem(0), null);
            loaded(flow);
            assertNull(Screens.dialog());

            ListView rosa = (ListView) vehicle(flow, "Driver Rosa, platform 5", 2);
            drag(ll, ((TransferAdapter) ((ListView) vehicle(flow, "Driver Pablo, taxi rank", 2)).getAdapter()).getItem(0), rosa);
            loaded(flow);
            // Passenger 6 started in vehicle 3 (Pablo) and is now in vehicle 4 (Rosa). Setting
            // both 6 and 7 to vehicle 3 empties Rosa's vehicle, so the refresh must drop her
            // header without leaving a dialog open.
            assertEquals(4, Data.find("passengers", "id", 6).getInt("vid"));
            // another coordinator moves Rosa's passengers to Pablo's car
            Data.find("passengers", "id", 6).put("vid", 3);
            Data.find("passengers", "id", 7).put("vid", 3);
            loaded(flow.tap("refresh"));
            assertNull(flow.screens.find("Driver Rosa, platform 5"));
            assertNull(Screens.dialog());
        } finally {
            Data.find("passengers", "id", 6).put("vid", 3);
            Data.find("passengers", "id", 7).put("vid", 4);
        }
    }

    @Test
    public void signsShowTheLogoAndThePassengersName() {
        Flow flow = terminal(Flow.eventHome(), "departures", 0);
        // Row 0 of departures is the all-terminals entry, titled with the allterminals string.
        assertEquals(flow.screens.current().getString(R.string.allterminals), flow.text("toolbar_title"));
        assertNotNull(flow.screens.find("Driver Luis, hotel lobby")); // T4, and Atocha's Jorge Vidal below
        // The toolbar's displaylogo opens the plain logo screen, and closebutton returns to the
        // list before the passenger's own sign is opened.
        assertTrue(flow.tap("displaylogo").current() instanceof LogoActivity);
        flow.tap("closebutton");
        Screens.tap(passenger(flow, "Jorge Vidal").findViewById(R.id.displaylogo));
        flow.settle();
        assertTrue(flow.current() instanceof LogoNameActivity);
        assertEquals("Jorge Vidal", flow.text("name"));
    }

    @Test
    public void roleFourSeesTransfersReadOnly() {
        // Row 2 of arrivals for this user shows Pablo's vehicle and Jorge Vidal, and both spinners
        // must be disabled.
        Flow flow = terminal(new Flow().login("irene@example.com", "irene2024", 0), "arrivals", 2);
        assertFalse(passenger(flow, "Jorge Vidal").findViewById(R.id.spinner).isEnabled());
        // No newcarbutton exists anywhere on the screen, not just on one row.
        assertNull(flow.screens.find("newcarbutton"));
        assertFalse(vehicle(flow, "Driver Pablo, taxi rank", 1).findViewById(R.id.spinner).isEnabled());
    }

    private static View providerRow(Flow flow, String title) {
        View v = flow.view(title);
        // Climbs to the provider's item view, the child of the RecyclerView, so its comments
        // button can be found.
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    @Test
    public void theProvidersMapWithoutARegistrationOfTheEventClosesItsProgress() {
        Flow flow = open(Flow.eventHome(), "Providers");
        // as when the splash screen could not read the registrations
        ((Almacen) flow.screens.current().getApplication()).setRegisterData(new ArrayList<>());
        flow.tap("mapicon");
        // describe() gives the failure message, which shows the screen that was reached instead.
        assertTrue(flow.screens.describe(), flow.current() instanceof MapProvidersActivity);
        assertNull(flow.screens.describe(), Screens.dialog());
    }

    @Test
    public void providersCommentsShowInListAndDetailAndTheMapOpensADetail() throws Exception {
        Flow flow = open(Flow.eventHome(), "Providers");
        // The row's comments button opens a prompt; sending it must raise the commentsent toast.
        Screens.tap(providerRow(flow, "Flores del Sur").findViewById(R.id.comments));
        flow.settle();
        flow.type("question", "Deliver on Friday").tap("okbutton");
        assertEquals(flow.screens.current().getString(R.string.commentsent), ShadowToast.getTextOfLatestToast());

        flow.tap("Flores del Sur");
        assertTrue(flow.current() instanceof ProviderDetailsActivity);
        assertEquals("A3", flow.text("stall"));
        assertEquals("Deliver on Friday", flow.text("commenttext"));
        // The detail screen shows the stall and the comment, and has no cvdesc view.
        assertNull(flow.screens.find("cvdesc"));
        // The comment is edited on the detail screen, and flecha goes back so that the list's
        // prompt can be checked for the new text.
        flow.type("commenttext", "Deliver on Thursday").tap("commentbutton").tap("flecha");
        Screens.tap(providerRow(flow, "Flores del Sur").findViewById(R.id.comments));
        flow.settle();
        assertEquals("Deliver on Thursday", flow.text("question"));
        flow.tap("cancelbutton");

        flow.tap("mapicon");
        WebView map = flow.screens.current().findViewById(R.id.webview);
        String url = shadowOf(map).getLastLoadedUrl();
        // The map URL is the providersmapurl string followed by the registration id.
        assertEquals(flow.screens.current().getString(R.string.providersmapurl) + "reg-spring-summit", url);
        // Reads the whole page in one token (the \A delimiter) and captures the fragment of the
        // link whose text is PrintNow.
        Matcher link = Pattern.compile("href=\"(#[^\"]+)\">PrintNow<").matcher(new Scanner(new URL(url).openStream()).useDelimiter("\\A").next());
        assertTrue(link.find());
        // Runs the WebViewClient's page-started and page-finished callbacks, so the map counts as
        // loaded before the fragment URL is loaded.
        shadowOf(map).performSuccessfulPageLoadClientCallbacks();
        map.loadUrl(url + link.group(1)); // the page's link, followed inside the page
        flow.settle();
        // Following the link opens the detail of that provider, with PrintNow as the title and
        // stall C1.
        assertTrue(flow.current() instanceof ProviderDetailsActivity);
        assertEquals("PrintNow", flow.text("toolbar_title"));
        assertEquals("C1", flow.text("stall"));
    }
}
