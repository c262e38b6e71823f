package beldedor.solutions.teva;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import backend.Backend;
import beldedor.solutions.teva.activities.EventListActivity;
import host.Screens;

/** The steps every test takes through the app's own screens: start, log in, pick an event, tap, type. */
public final class Flow {

    public static final String ATTENDEE = "laura@example.com";
    public static final String ATTENDEE_PASS = "laura2024";
    public static final String STAFF = "carlos@example.com";
    public static final String STAFF_PASS = "carlos2024";

    public final Screens screens = new Screens();

    /** Starts the back end and the launcher, up to the login screen. */
    public Flow() {
        Backend.start();
        screens.launch();
        settle();
    }

    /** Logs in and, on the event list, picks the event at that row; ends on the event home. */
    public Flow login(String email, String pass, int eventRow) {
        type("etlogin", email);
        type("etpass", pass);
        tap("loginbutton");
        if (screens.current() instanceof EventListActivity) {
            row("recyclerview", eventRow);
        }
        return this;
    }

    /** The staff user's event home (event 1). */
    public static Flow eventHome() {
        return new Flow().login(STAFF, STAFF_PASS, 0);
    }

    /** Pages the event home with "More" until the module's button shows, then taps it. */
    public Flow module(String label) {
        for (int page = 0; page < 4 && screens.find(label) == null; page++) {
            tap("More");
        }
        return tap(label);
    }

    public void settle() {
        Screens.settle();
        screens.follow();
    }

    public View view(String idOrText) {
        View v = screens.find(idOrText);
        if (v == null) {
            throw new AssertionError("no view " + idOrText + " on\n" + screens.describe());
        }
        return v;
    }

    public Flow tap(String idOrText) {
        Screens.tap(view(idOrText));
        settle();
        return this;
    }

    /** A finger down on the middle of the view and up dx pixels to the right (left when negative), then the screen drawn once, so a touch ripple runs as on a phone. */
    public Flow touch(View view, float dx) {
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(down, down, action, action == MotionEvent.ACTION_UP ? x + dx : x, view.getHeight() / 2f, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        settle();
        screens.picture();
        return this;
    }

    public Flow type(String id, String text) {
        ((TextView) view(id)).setText(text);
        settle();
        return this;
    }

    public Flow row(String listId, int n) {
        Screens.row(view(listId), n);
        settle();
        return this;
    }

    public Flow back() {
        screens.back();
        settle();
        return this;
    }

    /** Text of a view shown now. */
    public String text(String id) {
        return String.valueOf(((TextView) view(id)).getText());
    }

    @SuppressWarnings("unchecked")
    public <T> T current() {
        return (T) screens.current();
    }
}
