/*
 * Walks from the staff user's event home into the travel, hotel, location, document, gallery,
 * parking, social, sponsor and package screens, and checks what each one shows or hands to another
 * app. Small helpers check whether the described screen contains a text, read the last URL a
 * WebView loaded, and count the dialogs still showing. Tests that edit a user record in Data put
 * it back in a finally block, so later tests see the stored values. Outside intents and WebView
 * loads are compared against Data.base() plus a path, so the expected addresses follow the back
 * end's base.
 */
package beldedor.solutions.teva;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Data;
import beldedor.solutions.teva.activities.modules.ChatDetailActivity;
import beldedor.solutions.teva.activities.modules.LocationDetailActivity;
import beldedor.solutions.teva.activities.modules.PatrocinadoresDetailActivity;
import beldedor.solutions.teva.activities.modules.PayActivity;
import host.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My travel, hotel, locations, documents, gallery, parking, social pages, sponsors and packages. */
@RunWith(RobolectricTestRunner.class)
public class PlacesTest {

    /**
     * On failure the message carries the whole screen description, so it shows what was on screen
     * instead of the missing text.
     */
    private static void assertShows(Flow flow, String text) {
        assertTrue(text + " not on\n" + flow.screens.describe(), flow.screens.find(text) != null);
    }

    private static String loaded(Flow flow) {
        // Reads the last URL loaded into the view with id webview through its Robolectric shadow,
        // without rendering any page.
        return shadowOf((WebView) flow.view("webview")).getLastLoadedUrl();
    }

    @Test
    public void myTravelShowsTheTripsAndTheTransferContactAndOpensAChatWithIt() throws Exception {
        Flow flow = Flow.eventHome().module("My travel");
        assertEquals("Iberia", flow.text("companyname"));
        assertEquals("Diego Martin", flow.text("persona"));
        assertShows(flow, "infotext");
        flow.tap("chat");
        assertTrue(flow.screens.describe(), flow.current() instanceof ChatDetailActivity);
        // The chat id comes from the idchat extra; 0 is the default when the extra is missing.
        int chat = ((ChatDetailActivity) flow.current()).getIntent().getIntExtra("idchat", 0);
        // The stored chat must list exactly users 2 and 21, serialized in that order.
        assertEquals("[2,21]", Data.find("chats", "id", chat).getJSONArray("users").toString());
    }

    @Test
    public void myTravelStaysOnItsPageForATapAndShowsAContactWithoutNameOrPicture() throws Exception {
        // The back end is started before the user record is edited, so the event home loads the
        // changed values.
        Backend.start();
        JSONObject diego = Data.find("users", "uid", 21);
        // An empty name and the text "null" as image are the two cases the contact card must
        // handle.
        diego.put("fullname", "").put("image", "null");
        try {
            Flow flow = Flow.eventHome().module("My travel");
            assertEquals("", flow.text("persona"));
            // A touch with no drift on the flipper must not turn its page: companyname still reads
            // Iberia.
            flow.touch(flow.view("vflipper"), 0);
            assertEquals("Iberia", flow.text("companyname"));
        } finally {
            // Puts back the original name and image so other tests see Diego unchanged.
            diego.put("fullname", "Diego Martin").put("image", "image/user-21?c=00897B");
        }
    }


    private static long dialogsShown() {
        // ShadowDialog keeps every dialog ever shown, so the count is limited to those still
        // showing.
        return ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count();
    }

    @Test
    public void hotelShowsTheHotelAndTheUsersRoom() {
        Flow flow = Flow.eventHome().module("Hotel");
        assertShows(flow, "Hotel Mirador");
        assertShows(flow, "Room: 412");
    }

    @Test
    public void hotelCardsOpenOnceForATapAndTheMapOpensAgainAfterBack() {
        Flow flow = Flow.eventHome().module("Hotel");
        View info = flow.view("Information");
        // Climbs from the Information text to the CardView that holds it, since the card is what
        // takes the touch.
        while (!(info instanceof CardView)) {
            info = (View) info.getParent();
        }
        flow.touch(info, -3); // the finger drifts a little to the left
        // A touch that drifts slightly must still open exactly one dialog, neither none nor two.
        assertEquals(1, dialogsShown());
        flow.back();
        String map = flow.screens.current().getString(R.string.pushtoviewmap);
        // The map viewer is opened, closed with back and opened again; the second open must still
        // produce a dialog.
        flow.tap(map).back().tap(map);
        assertNotNull("the map's viewer opens again", Screens.dialog());
    }

    @Test
    public void locationsAreListedByCategoryAndOpenTheirDetail() {
        Flow flow = Flow.eventHome().module("Locations");
        assertShows(flow, "Venue");
        assertShows(flow, "Transport");
        // Locations are grouped under category headers, and a row opens its detail with the title
        // and description.
        flow.tap("Room A");
        assertTrue(flow.screens.describe(), flow.current() instanceof LocationDetailActivity);
        assertEquals("Room A", flow.text("title"));
        assertEquals("Workshops, 80 seats.", flow.text("description"));
    }

    @Test
    public void aDocumentTapHandsItsFileToAViewer() {
        Flow flow = Flow.eventHome().module("Documents");
        assertShows(flow, "Venue map");
        // Position 1 is the second document; its file must go out as a view intent whose data is
        // the file URL under the back end's base.
        flow.row("rView", 1);
        Intent viewer = flow.screens.outside.get(flow.screens.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(Data.base() + "file/spring-summit-venue-map.pdf", viewer.getDataString());
    }

    @Test
    public void galleryShowsTheThumbnailsOpensTheFullPictureAndSavesIt() {
        Flow flow = Flow.eventHome().module("Gallery");
        RecyclerView grid = (RecyclerView) flow.view("rview");
        // The event's gallery holds five pictures.
        assertEquals(5, grid.getAdapter().getItemCount());
        // Thumbnails carry no text to find them by, so the third one is reached by adapter
        // position and its imagen view is tapped.
        Screens.tap(grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.imagen));
        flow.settle();
        assertNotNull(flow.screens.describe(), Screens.dialog());
        // Both storage permissions are granted first, so the download goes ahead without a
        // permission request.
        shadowOf(flow.screens.current().getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        flow.tap("downloadbutton");
        // Settles up to 20 times and stops at the first toast.
        for (int i = 0; i < 20 && ShadowToast.getLatestToast() == null; i++) {
            flow.settle(); // the picture is saved on a thread of its own
        }
        assertEquals(flow.screens.current().getString(R.string.filedownloaded), ShadowToast.getTextOfLatestToast());
        // the save closed the dialog, so the next thumbnail opens one again
        Screens.tap(grid.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.imagen));
        flow.settle();
        assertNotNull(flow.screens.describe(), Screens.dialog());
    }

    @Test
    public void parkingReadsTheEventsMarkers() {
        Flow flow = Flow.eventHome().module("Parking");
        ViewGroup map = (ViewGroup) flow.view("Palacio de Congresos").getParent(); // the master's marker
        // The view that holds the master marker has three children.
        assertEquals(3, map.getChildCount());
        assertShows(flow, "Parking Norte");
    }

    @Test
    public void aParkingMarkerTapShowsThatMarkersOwnInfoWindow() {
        Flow flow = Flow.eventHome().module("Parking");
        // Each marker tap must show that marker's own title, not the one tapped before it.
        assertEquals("Parking Norte", flow.tap("Parking Norte").text("title"));
        assertEquals("Palacio de Congresos", flow.tap("Palacio de Congresos").text("title"));
    }

    @Test
    public void socialPagesOpenTheEventsAddresses() {
        Flow flow = Flow.eventHome();
        // Each network loads base + "social/" + the lower-cased name + "?eid=1", for example
        // "social/linkedin?eid=1"; flecha then goes back so the next module can be opened.
        for (String net : new String[]{"Twitter", "Facebook", "Instagram", "LinkedIn", "YouTube"}) {
            flow.module(net);
            assertEquals(Data.base() + "social/" + net.toLowerCase() + "?eid=1", loaded(flow));
            flow.tap("flecha");
        }
    }

    @Test
    public void aSponsorTapOpensItsDetail() {
        Flow flow = Flow.eventHome().module("Sponsors");
        // Position 1 opens the second sponsor, whose address text is the back end's sponsor/2 URL.
        flow.row("rView", 1);
        assertTrue(flow.screens.describe(), flow.current() instanceof PatrocinadoresDetailActivity);
        assertEquals("Casa Verde Catering", flow.text("name"));
        assertEquals(Data.base() + "sponsor/2", flow.text("addresstext"));
    }

    @Test
    public void packagesShowPaidAmountsAndPendingOnesOpenTheirPaymentPage() throws Exception {
        Flow flow = Flow.eventHome().module("Packages");
        // The paid total is shown with two decimals and its currency, as in 170.00 EUR.
        assertEquals("170.00 EUR", flow.text("totamount"));
        flow.tap("paybutton");
        assertTrue(flow.screens.describe(), flow.current() instanceof PayActivity);
        // The pay page loads the URL for locator PK-2-C1T4, and opening it leaves the stored
        // status at pending.
        assertEquals(Data.base() + "pay/PK-2-C1T4", loaded(flow));
        JSONObject tour = Data.find("packages", "locator", "PK-2-C1T4");
        assertEquals("pending", tour.getString("estatusPayment"));
    }
}
