/*
 * Drives the app's account, drawer and push screens under Robolectric through Flow, and checks
 * both what the screens show and what the back end's Data tables hold afterwards. Most tests start
 * from Flow.eventHome, the staff login on event 1. A test then taps, types, hands in an activity
 * result, a location fix or a OneSignal payload, and calls settle so worker threads finish and
 * newly started screens are followed. It then asserts on the current activity or on a Data record.
 * The password test restores the field it changes in a finally block so the seed login keeps
 * working for other tests.
 */
package beldedor.solutions.teva;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.Gravity;
import android.widget.Checkable;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.Scanner;

import backend.Data;
import beldedor.solutions.teva.activities.DialogActivity;
import beldedor.solutions.teva.activities.EventActivity;
import beldedor.solutions.teva.activities.EventListActivity;
import beldedor.solutions.teva.activities.ForgotPassActivity;
import beldedor.solutions.teva.activities.MainActivity;
import beldedor.solutions.teva.activities.MyAccountActivity;
import beldedor.solutions.teva.activities.RegisterActivity;
import beldedor.solutions.teva.activities.SplashActivity;
import beldedor.solutions.teva.activities.modules.ChatDetailActivity;
import beldedor.solutions.teva.activities.modules.NotificationsActivity;
import beldedor.solutions.teva.activities.modules.SpeakersActivity;
import beldedor.solutions.teva.utils.Almacen;
import host.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Looks up the user row with uid 2 on every call. This is the account whose email the account
     * screen shows as Flow.STAFF, so each assertion reads the record as it stands after the last
     * step.
     */
    private static JSONObject carlos() {
        return Data.find("users", "uid", 2);
    }

    /** The message of the open dialog. */
    private static String dialogText() {
        // Reads the view with the platform's android.R.id.message id from the dialog Screens
        // reports as open. String.valueOf turns its CharSequence into a String that assertEquals
        // can compare.
        return String.valueOf(((TextView) Screens.dialog().findViewById(android.R.id.message)).getText());
    }

    /** Opens the event home's drawer (at once: Robolectric draws no slide) and taps an entry. */
    private static void drawer(Flow flow, String entry) {
        ((DrawerLayout) flow.view("drawer_layout")).openDrawer(Gravity.START, false);
        // Lets the opened drawer lay out its entries before flow.tap looks one up by id or text.
        flow.settle();
        flow.tap(entry);
    }

    @Test
    public void registerOpensTheChosenEventsPage() throws Exception {
        // The login screen's register button leads to the event chooser rather than straight to a
        // form.
        Flow flow = new Flow().tap("registerbutton");
        // events 2 and 3 take registrations: the chooser comes first
        flow.row("listview", 1);
        // Row 1 is the second event that takes registrations, so the intent's url must end with
        // that event's registration path.
        RegisterActivity register = flow.current();
        String url = register.getIntent().getStringExtra("url");
        assertTrue(url, url.endsWith("/registerurl/reg-winter-gala"));
        // Fetches the page from the test back end; the \A delimiter makes Scanner return the whole
        // stream as one token.
        String page = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(page, page.contains("Winter Gala") && page.contains("<form"));
    }

    @Test
    public void forgotPasswordAsksTheBackEnd() throws Exception {
        Flow flow = new Flow().tap("forgotpassbutton");
        assertTrue(flow.current() instanceof ForgotPassActivity);
        flow.type("email", Flow.ATTENDEE).tap("sendbutton");
        // The attendee's record, uid 1, gains a resetRequested field once the typed email reaches
        // the back end.
        assertTrue(Data.find("users", "uid", 1).has("resetRequested"));
        // The expected text comes from the string resource of the current screen, so the check
        // holds in any locale.
        assertEquals(flow.screens.current().getString(R.string.forgotpasssent), dialogText());
    }

    @Test
    public void myAccountShowsTheUserSharesAndUploadsAPhoto() throws Exception {
        Flow flow = Flow.eventHome();
        drawer(flow, "rlmicuenta");
        MyAccountActivity account = flow.current();
        assertEquals("Carlos Ruiz", flow.text("nameet"));
        assertEquals(Flow.STAFF, flow.text("emailtv"));
        // One tap turns sharing on; the fresh read of the record shows true.
        flow.tap("sharecontactswitch");
        assertTrue(carlos().getBoolean("share"));
        // opened again, it shows what was set and sends nothing
        flow.back();
        drawer(flow, "rlmicuenta");
        account = flow.current();
        // The switch comes back checked from the stored value, and the record still reads true, so
        // reopening sent nothing.
        assertTrue(((Checkable) flow.view("sharecontactswitch")).isChecked());
        assertTrue(carlos().getBoolean("share"));
        flow.tap("sharecontactswitch");
        assertFalse(carlos().getBoolean("share"));

        Application app = RuntimeEnvironment.getApplication();
        // Granted up front on the shadow application so the photo flow's permission checks find
        // them held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Row 0 of the photo chooser starts an outside picker; Screens keeps such intents in
        // outside, and the last one added is the picker's.
        flow.tap("editimage").row("listview", 0);
        Intent picker = flow.screens.outside.get(flow.screens.outside.size() - 1);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8x8 bitmap compressed to PNG gives real image bytes, which the content resolver then
        // serves for the picked URI.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        // Returns the picked URI to the account screen as the picker's OK result, using the picker
        // intent the screen started.
        shadowOf(account).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        flow.settle();
        String image = carlos().getString("image");
        // The user's image field has the form image/<id>. For image/42, substring(6) drops the six
        // characters of "image/", leaving 42, which must be a row of the images table.
        assertTrue(image, image.startsWith("image/") && Data.find("images", "id", image.substring(6)) != null);
    }

    @Test
    public void changePasswordNeedsTheOldOneAndTheNextLoginTheNewOne() throws Exception {
        Flow flow = Flow.eventHome();
        try {
            // the login keeps the password's SHA-512 hex, never the password
            SharedPreferences prefs = flow.screens.current().getSharedPreferences("prefs", Context.MODE_PRIVATE);
            assertEquals(Data.sha512(Flow.STAFF_PASS), prefs.getString("pass", null));
            drawer(flow, "rlmicuenta");
            // A wrong old password must leave the record without passhash, so nothing was changed.
            flow.type("oldpasset", "wrong").type("newpasset", "carlos2025").tap("acceptnewpass");
            assertFalse(carlos().has("passhash"));
            // Dismisses the error dialog before the drawer is opened again.
            flow.tap(flow.screens.current().getString(R.string.ok));
            drawer(flow, "rlmicuenta");
            flow.type("oldpasset", Flow.STAFF_PASS).type("newpasset", "carlos2025").tap("acceptnewpass");
            // With the right old password, the back end keeps the SHA-512 hex of the new one, and
            // the saved login preference is updated to match.
            assertEquals(Data.sha512("carlos2025"), carlos().getString("passhash"));
            assertEquals(Data.sha512("carlos2025"), prefs.getString("pass", null));
            // The OK closes the confirmation, and flecha leaves the account screen so the event
            // home's drawer can end the session.
            flow.tap(flow.screens.current().getString(R.string.ok)).tap("flecha");
            drawer(flow, "closesession");
            // The old password now fails and the login screen stays current; its OK then clears
            // the failure dialog before the new password gets through.
            flow.login(Flow.STAFF, Flow.STAFF_PASS, 0);
            assertTrue(flow.current() instanceof MainActivity);
            flow.tap(flow.screens.current().getString(R.string.ok)).login(Flow.STAFF, "carlos2025", 0);
            assertTrue(flow.screens.describe(), flow.current() instanceof EventActivity);
        } finally {
            // Removing passhash brings the record back to its seed state, so other tests can log
            // in with Flow.STAFF_PASS.
            carlos().remove("passhash");
        }
    }

    @Test
    public void drawerLanguageAndCloseSession() throws Exception {
        Flow flow = Flow.eventHome();
        EventActivity home = flow.current();
        // carlos has one valid event: nothing to change to
        assertFalse(home.findViewById(R.id.rlcambiarevento).isShown());
        drawer(flow, "rlcambiaridioma");
        // Choosing Spanish recreates the event home. The test expects a new EventActivity whose
        // configuration locale and saved lang preference both read es.
        flow.tap("radio_es").tap("okbutton");
        EventActivity again = flow.current();
        assertNotSame(home, again);
        assertEquals("es", again.getResources().getConfiguration().locale.getLanguage());
        assertEquals("es", again.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("lang", null));
        // the Spanish labels still open their modules
        flow.tap("Ponentes");
        assertTrue(flow.screens.describe(), flow.current() instanceof SpeakersActivity);
        // The module screen also carries the Spanish label.
        assertNotNull(flow.screens.find("Ponentes"));
        flow.back();
        drawer(flow, "closesession");
        assertTrue(flow.screens.describe(), flow.current() instanceof MainActivity);
    }

    @Test
    public void changeEventGoesBackToTheEventList() throws Exception {
        // The attendee's login goes through the event list and takes row 0. From there the
        // change-event entry is shown and leads back to that list.
        Flow flow = new Flow().login(Flow.ATTENDEE, Flow.ATTENDEE_PASS, 0);
        drawer(flow, "rlcambiarevento");
        assertTrue(flow.screens.describe(), flow.current() instanceof EventListActivity);
    }

    @Test
    public void staffSendANotificationAndItIsListed() throws Exception {
        Flow flow = Flow.eventHome();
        drawer(flow, "rlnotis");
        assertTrue(flow.current() instanceof NotificationsActivity);
        // The seeded notification titled Lunch is already on the list before anything is sent.
        assertTrue(flow.screens.describe(), flow.screens.describe().contains("Lunch"));
        // The sent text must show on the list at once, and exactly one notifications row must have
        // Bus in its titulo column.
        flow.tap("sendnoti").type("notificationtitle", "Bus").type("notificationtext", "The bus leaves at 18:00.")
                .tap("okbutton");
        assertTrue(flow.screens.describe(), flow.screens.describe().contains("The bus leaves at 18:00."));
        assertEquals(1, Data.where("notifications", "titulo", "Bus").length());
    }

    /**
     * Builds a payload in OneSignal's shape: title, body, a big picture served by the test back
     * end, and additionalData carrying the module, event id 1 and the chat id. Its image is the
     * string "null", not a JSON null.
     */
    private static JSONObject push(String module, int idchat) throws Exception {
        return new JSONObject().put("title", "Laura Gomez").put("body", "See you at the bus")
                .put("bigPicture", Data.url("image/push?c=FF0000"))
                .put("additionalData", new JSONObject().put("module", module).put("eid", 1).put("idchat", idchat)
                        .put("image", "null"));
    }

    @Test
    public void chatPushReloadsTheOpenChatElseNotifies() throws Exception {
        Flow flow = Flow.eventHome();
        // Opening the first chat makes the application hold that chat's id, which
        // Almacen.getIdChat reads back.
        flow.module("Chats").row("rView", 0);
        assertTrue(flow.current() instanceof ChatDetailActivity);
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        int open = ((Almacen) app).getIdChat();
        // A chat push for the chat already open must post no system notification, so the shadow
        // manager still counts zero.
        OneSignal.receive(app, push("chat", open));
        flow.settle();
        assertEquals(0, shadowOf(manager).size());
        // A push for another chat id, open + 100, is posted as a notification, and the count
        // becomes 1.
        OneSignal.receive(app, push("chat", open + 100));
        flow.settle();
        assertEquals(1, shadowOf(manager).size());
    }

    @Test
    public void aPushWithoutDataIsNotifiedAndItsOpeningKeepsTheScreen() throws Exception {
        Flow flow = Flow.eventHome();
        Application app = RuntimeEnvironment.getApplication();
        // No additionalData, so there is no module or chat id to route on.
        JSONObject plain = new JSONObject().put("title", "Staff").put("body", "Doors open at 9");
        OneSignal.receive(app, plain);
        flow.settle();
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        // Opening a push with nothing to route to leaves the event home current.
        OneSignal.open(plain);
        flow.settle();
        assertTrue(flow.screens.describe(), flow.current() instanceof EventActivity);
    }

    @Test
    public void openingAPushShowsItsScreen() throws Exception {
        Flow flow = new Flow();
        // Before any login, opening a push starts SplashActivity; peekNextStartedActivity reads
        // that intent before settle lets Flow follow it.
        OneSignal.open(push("news", 0));
        assertEquals(SplashActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getComponent().getClassName());
        flow.settle();
        flow.login(Flow.STAFF, Flow.STAFF_PASS, 0);
        // Once logged in, a news push opens a DialogActivity with the body as its message and the
        // title on screen.
        OneSignal.open(push("news", 0));
        flow.settle();
        assertTrue(flow.current() instanceof DialogActivity);
        assertEquals("See you at the bus", dialogText());
        assertTrue(flow.screens.describe(), flow.screens.describe().contains("Laura Gomez"));
        // A chat push opens the chat detail, passing the payload's idchat of 1 as an intent extra.
        OneSignal.open(push("chat", 1));
        flow.settle();
        ChatDetailActivity chat = flow.current();
        assertEquals(1, chat.getIntent().getIntExtra("idchat", 0));
    }

    @Test
    public void staffReportTheirLocation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the event home starts so the app finds fine location already allowed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Flow flow = Flow.eventHome();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.4168);
        fix.setLongitude(-3.7038);
        fix.setTime(System.currentTimeMillis());
        // Delivers the fix through the shadow LocationManager to whatever listeners the app has
        // registered.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        flow.settle();
        JSONObject location = carlos().optJSONObject("location");
        // The back end stores the fix under location, with fields latitud and eid. optDouble gives
        // NaN and optInt gives 0 when a field is absent, so a missing field fails the assertion
        // instead of throwing.
        assertTrue(String.valueOf(location), location != null && location.optDouble("latitud") == 40.4168
                && location.optInt("eid") == 1);
    }
}
