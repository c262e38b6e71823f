/*
 * Drives the app under Robolectric from the staff user's event home and checks the speaker,
 * attendee, contact, badge and scan screens. Each test builds a Flow, moves between screens with
 * module, tap and row, then checks which activity is on top and the text of views found by their
 * id names. Intents handed to other apps are collected in the list outside, and the outside helper
 * reads the newest one. Two tests hold the Data lock while a screen opens, so the back end's reply
 * can only land after that code has run. Scans go through the scan helper, which feeds in a
 * decoded result and settles until a dialog shows.
 */
package beldedor.solutions.teva;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import backend.Data;
import beldedor.solutions.teva.activities.modules.AsistenteDetailActivity;
import beldedor.solutions.teva.activities.modules.AsistentesActivity;
import beldedor.solutions.teva.activities.modules.ContactDetailActivity;
import beldedor.solutions.teva.activities.modules.ScanActivity;
import beldedor.solutions.teva.activities.modules.SpeakerDetailActivity;
import host.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Speakers, attendants, contacts, badge and scanning, from the staff user's event home (event 1). */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

    /** The device plays the app's sounds (the scanner's beep). */
    @Before
    public void sounds() {
        // A provider that returns a default MediaInfo for every source lets the shadow player
        // accept any sound the app loads.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    /**
     * Returns the newest intent sent to another app. Callers tap first, so the list is expected to
     * be non-empty; an empty list would throw IndexOutOfBoundsException.
     */
    private static Intent outside(Flow flow) {
        List<Intent> sent = flow.screens.outside;
        return sent.get(sent.size() - 1);
    }

    @Test
    public void speakersAreGroupedByLastNameAndTheirDocumentsOpen() throws Exception {
        Flow flow = Flow.eventHome().module("Speakers");
        String list = flow.screens.describe();
        // Order is checked through positions in the described screen: the letter header B must
        // come before Jorge, and Ms. Irene before the header O.
        assertTrue(list, list.indexOf("\"B\"") < list.indexOf("\"Jorge\"") && list.indexOf("\"Ms. Irene\"") < list.indexOf("\"O\""));
        flow.tap("Dr. Elena");
        assertTrue(flow.screens.describe(), flow.current() instanceof SpeakerDetailActivity);
        // The detail title joins the title, the last name and the first name, as in "Dr. Alvarez,
        // Elena".
        assertEquals("Dr. Alvarez, Elena", flow.text("speakername"));
        flow.tap("Keynote slides");
        assertEquals(Intent.ACTION_VIEW, outside(flow).getAction());
        // Opens the URL carried by the view intent and reads its content type, so the check covers
        // what the link serves, not just its address.
        HttpURLConnection file = (HttpURLConnection) new URL(outside(flow).getDataString()).openConnection();
        assertEquals("application/pdf", file.getContentType());
    }

    @Test
    public void aSpeakerWithAnEmptyLastNameIsListedAndOpens() {
        // Nuria's last name is empty, yet her row must still open her detail; the company text
        // shows the right speaker loaded.
        Flow flow = Flow.eventHome().module("Speakers").tap("Nuria");
        assertTrue(flow.screens.describe(), flow.current() instanceof SpeakerDetailActivity);
        assertEquals("Sound Studio", flow.text("speakercompany"));
    }

    @Test
    public void aSpeakerDetailClosedBeforeItsReplyLoadsNoPicture() {
        Flow flow = Flow.eventHome();
        // The detail is built directly with idSpeaker 1 instead of through the list, so the test
        // controls its whole lifecycle.
        Intent intent = new Intent(flow.current(), SpeakerDetailActivity.class).putExtra("idSpeaker", 1);
        ActivityController<SpeakerDetailActivity> detail = Robolectric.buildActivity(SpeakerDetailActivity.class, intent);
        synchronized (Data.class) { // the back end answers under this lock, so only after the screen has closed
            // setup creates, starts and resumes the screen, which is then torn down completely
            // before the lock is released.
            detail.setup().pause().stop().destroy();
        }
        // With the lock free, the reply reaches a destroyed screen; the profile image must still
        // have no drawable.
        flow.settle();
        assertNull(((ImageView) detail.get().findViewById(R.id.profile)).getDrawable());
    }

    @Test
    public void anAttendeeShowsTheContactDataAndTheScanButton() {
        // The attendee detail must show email and company, plus the scan button the staff user
        // gets.
        Flow flow = Flow.eventHome().module("Attendants").tap("Ana Alonso");
        assertTrue(flow.screens.describe(), flow.current() instanceof AsistenteDetailActivity);
        assertEquals("ana@example.com", flow.text("email"));
        assertEquals("Iberia Congress", flow.text("company"));
        assertNotNull(flow.screens.describe(), flow.screens.find("scanbutton"));
    }

    @Test
    public void aSearchTypedBeforeTheAttendeesArriveLeavesTheListToCome() {
        Flow flow = Flow.eventHome();
        synchronized (Data.class) { // the back end answers once the user has typed: a slow network
            // The screen opens and the query "ana" is typed while no attendees have arrived, so
            // the filter first runs on an empty list.
            AsistentesActivity screen = (AsistentesActivity) flow.screens.start(new Intent(RuntimeEnvironment.getApplication(), AsistentesActivity.class));
            ((SearchView) screen.findViewById(R.id.searchview)).setQuery("ana", false);
        }
        // Settling after the lock is released lets the reply arrive; Ana Alonso must then be
        // listed under the typed query.
        flow.settle();
        assertNotNull(flow.screens.describe(), flow.screens.find("Ana Alonso"));
    }

    @Test
    public void aContactHandsOnToTheDialerAndToMail() {
        // row takes position 0 of the rView list, the front desk contact.
        Flow flow = Flow.eventHome().module("Contacts").row("rView", 0);
        assertTrue(flow.screens.describe(), flow.current() instanceof ContactDetailActivity);
        assertEquals("Front desk", flow.text("name"));
        flow.tap("phone");
        // The number goes into the tel: URI exactly as stored, spaces included.
        assertEquals("tel:+34 910 000 001", outside(flow).getDataString());
        flow.tap("email");
        // The mail tap sends an intent that wraps the mail intent in EXTRA_INTENT, with the
        // recipient as the first entry of EXTRA_EMAIL.
        Intent mail = outside(flow).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("desk@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // With checkActivities on, Robolectric throws ActivityNotFoundException for intents that
        // no activity resolves, so the second mail tap takes the app's no-mail path and shows its
        // toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        flow.tap("email");
        assertEquals(flow.screens.current().getString(R.string.nomailconfigured), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aContactLeftBeforeItsReplyArrivesIsNotDrawn() {
        Flow flow = Flow.eventHome().module("Contacts");
        // The contact detail is started and left with back straight away, before any reply has
        // been delivered.
        ActivityController<ContactDetailActivity> detail = Robolectric.buildActivity(ContactDetailActivity.class,
                new Intent(flow.current(), ContactDetailActivity.class).putExtra("id", 1)).create().start().resume();
        detail.get().onBackPressed();
        detail.pause().stop().destroy();
        flow.settle(); // the reply arrives
        // The name view is still empty, so the late reply drew nothing on the closed screen.
        assertEquals("", ((TextView) detail.get().findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void badgeAndScanCardShowTheUserAndOpenTheScanner() {
        Flow flow = Flow.eventHome().module("Badge");
        // The badge shows the user's name and a QR image that must already have a drawable.
        assertEquals("Carlos Ruiz", flow.text("username"));
        assertNotNull(((ImageView) flow.view("qrimageview")).getDrawable());
        flow.tap("scanoutbutton");
        assertTrue(flow.screens.describe(), flow.current() instanceof ScanActivity);
        // backbutton closes the scanner and flecha leaves the badge screen, so the Scan card
        // module can be opened next.
        flow.tap("backbutton").tap("flecha");
        flow.module("Scan card");
        assertEquals("Carlos Ruiz", flow.text("username"));
        flow.tap("scanbutton");
        assertTrue(flow.screens.describe(), flow.current() instanceof ScanActivity);
    }

    /** Hands the scanner a decoded badge, as its camera view does, and waits for the result dialog. */
    private static void scan(Flow flow, ScanActivity scanner, String text) {
        // Result carries only the text and format, with no raw bytes or result points.
        scanner.handleResult(new Result(text, null, null, BarcodeFormat.QR_CODE));
        // Settles at most 20 times and stops as soon as a dialog shows, so a scan that never
        // answers makes the assertions fail instead of looping.
        for (int i = 0; i < 20 && Screens.dialog() == null; i++) {
            flow.settle();
        }
    }

    @Test
    public void aScannedBadgeIsLetInAndAnUnknownOneIsNotFound() throws Exception {
        Flow flow = Flow.eventHome().module("Badge").tap("scaninbutton");
        ScanActivity scanner = flow.current();
        // The badge text for uid 61; the dialog's rol text must then show Ana Alonso's name.
        scan(flow, scanner, "QR-U61-ana");
        assertEquals(flow.screens.describe(), "Ana Alonso", flow.text("rol"));
        // The scanner opened from scaninbutton records entries, shown as ENTRADA.
        assertEquals("ENTRADA", flow.text("inout"));
        // The scan must also be stored: the attendance record for uid 61 now has inside set to
        // true.
        assertTrue(Data.find("attendance", "uid", 61).getBoolean("inside"));
        // nextbutton readies the scanner, so the second scan can show its own result.
        flow.tap("nextbutton");
        scan(flow, scanner, "QR-U99-nobody");
        // No user has uid 99, so rol shows the user-not-found string.
        assertEquals(scanner.getString(R.string.usernotfound), flow.text("rol"));
    }

    @Test
    public void aScanReleasesTheBeepsPlayer() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer the app creates is captured through its shadow, so players can be
        // counted and their last state read.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Flow flow = Flow.eventHome().module("Badge").tap("scaninbutton");
        scan(flow, flow.current(), "QR-U99-nobody");
        // One scan makes exactly one player, and the END state means release was called after the
        // beep.
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    @Test
    public void aScanReplyWithoutACodeShowsTheRequestError() throws Exception {
        Flow flow = Flow.eventHome().module("Badge").tap("scaninbutton");
        ScanActivity scanner = flow.current();
        JSONObject bruno = Data.find("users", "uid", 62);
        Object badge = bruno.remove("qrtoken"); // the back end then fails every scan with a plain-text error
        try {
            scan(flow, scanner, "QR-U61-ana");
        } finally {
            // Restoring the token in finally leaves the shared Data record intact for other tests,
            // even when the scan assertions fail.
            bruno.put("qrtoken", badge);
        }
        // A reply that is not JSON must surface as the request-error string somewhere on the
        // screen.
        assertTrue(flow.screens.describe(), flow.screens.describe().contains(scanner.getString(R.string.errorinrequest)));
    }
}
