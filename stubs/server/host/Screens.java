/*
 * The host's side of Robolectric, which runs the app on this machine in place of a device:
 * it starts activities and services as Android would from the Intents the app sends, keeps the
 * back stack, lets the main looper and the back end finish, and describes what the screen shows.
 * It adds nothing to the app.
 */
package host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

import static org.robolectric.Shadows.shadowOf;

public final class Screens {

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Intents for other apps (dialer, mail, browser, viewers), newest last. */
    public final List<Intent> outside = new ArrayList<>();

    /**
     * Lets the main looper, the back end and the app's network and image threads finish, then the
     * clock run on a second, and what that second started (Picasso hands its images over 200 ms late).
     */
    public static void settle() {
        quiet();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        quiet();
    }

    /** Runs the main looper until it, the back end and the app's threads stay idle a little while. */
    private static void quiet() {
        Looper main = Looper.getMainLooper();
        int quietRounds = 0;
        for (int i = 0; i < 400 && quietRounds < 3; i++) {
            shadowOf(main).idle();
            sleep(25);
            quietRounds = Backend.quiet(150) && !calling() && shadowOf(main).isIdle() ? quietRounds + 1 : 0;
        }
    }

    /**
     * A user's short pause after a command: the clock runs on twelve seconds, one at a time, and
     * what each second starts (a delayed step, a call, an image) is let finish.
     */
    public void pause() {
        for (int s = 0; s < 12; s++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            frame();
            sleep(10);
            if (!Backend.quiet(0) || calling() || !shadowOf(Looper.getMainLooper()).isIdle()) {
                quiet();
            }
        }
    }

    /**
     * Draws the screen once, as the display does every frame; Robolectric draws nothing by itself,
     * so what moves on while drawn (a drawer sliding open, a scroller) gets its next step here.
     */
    private void frame() {
        if (root() != null) {
            picture();
        }
    }

    /** A picture of the screen: the root view drawn once. */
    public Bitmap picture() {
        View root = root();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * True while an OkHttp call runs (its worker thread carries the URL in its name then) or an
     * image loader's thread works (Picasso names its hunters after the image, Glide's pools wait when idle).
     */
    private static boolean calling() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            String name = t.getName();
            boolean working = t.getState() == Thread.State.RUNNABLE || t.getState() == Thread.State.BLOCKED;
            if (name.startsWith("OkHttp http")
                    || working && name.startsWith("glide-")
                    || working && name.startsWith("Picasso-") && !name.equals("Picasso-Idle")) {
                return true;
            }
        }
        return false;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Creates the manifest's content providers, as Android does when the app starts, then starts its launcher activity. */
    @SuppressWarnings("unchecked")
    public Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            ProviderInfo[] providers = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo p : providers == null ? new ProviderInfo[0] : providers) {
                Robolectric.setupContentProvider((Class<? extends ContentProvider>) Class.forName(p.name), p.authority);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        main.setComponent(new ComponentName(app, found.get(0).activityInfo.name));
        return start(main);
    }

    /** Starts an activity of the app from an Intent, as Android would, on top of the current one. */
    public Activity start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                for (ActivityController<? extends Activity> c : stack) {
                    c.get().finish();
                }
            }
            if (!stack.isEmpty()) {
                stack.get(stack.size() - 1).pause();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            if (stack.size() > 0) {
                stack.get(stack.size() - 1).stop();
            }
            stack.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The activity on top, or null when the app has closed. */
    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Follows what the app did: started activities and services, finished activities. Call after settle(). */
    public void follow() {
        Application app = RuntimeEnvironment.getApplication();
        for (int round = 0; round < 20; round++) {
            boolean changed = false;
            Intent next;
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                startService(next);
                changed = true;
            }
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName())) {
                    outside.add(next);
                } else {
                    start(next);
                }
                changed = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = stack.get(i);
                if (c.get().isFinishing()) {
                    boolean top = i == stack.size() - 1;
                    stack.remove(i);
                    for (Dialog d : ShadowDialog.getShownDialogs()) {
                        if (d.isShowing() && owner(d) == c.get()) {
                            d.dismiss();
                        }
                    }
                    c.pause().stop().destroy();
                    if (top && !stack.isEmpty()) {
                        stack.get(stack.size() - 1).restart().resume();
                    }
                    changed = true;
                }
            }
            if (!changed) {
                return;
            }
            settle();
        }
    }

    private void startService(Intent intent) {
        try {
            Application app = RuntimeEnvironment.getApplication();
            ComponentName component = intent.getComponent();
            String name = component != null ? component.getClassName()
                    : app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
            @SuppressWarnings("unchecked")
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(name);
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The open dialog of the activity in front, or null; a lower screen's dialogs stay behind it. */
    public static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Context owner = owner(shown.get(i));
            if (shown.get(i).isShowing() && owner instanceof Activity && ((Activity) owner).isResumed()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The activity a dialog was built on. */
    private static Context owner(Dialog d) {
        Context c = d.getContext();
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c;
    }

    /** The back key: the open dialog's, else the current activity's. */
    public void back() {
        if (dialog() != null) {
            dialog().onBackPressed();
        } else {
            current().onBackPressed();
        }
    }

    /** The root view that takes input: the open dialog's, else the current activity's. */
    public View root() {
        Dialog d = dialog();
        if (d != null) {
            return d.getWindow().getDecorView();
        }
        return current() == null ? null : current().getWindow().getDecorView();
    }

    /** A view under the root by id name, else by its visible text or description; null when there's none. */
    public View find(String idOrText) {
        return find(root(), idOrText);
    }

    /** A view under the given one by id name, else by its visible text or description; null when there's none. */
    public static View find(View root, String idOrText) {
        if (root == null) {
            return null;
        }
        int id = root.getResources().getIdentifier(idOrText, "id", root.getContext().getPackageName());
        View byId = id == 0 ? null : findVisible(root, id);
        return byId != null ? byId : findText(root, idOrText);
    }

    private static View findVisible(View v, int id) {
        if (!v.isShown()) {
            return null;
        }
        if (v.getId() == id) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findVisible(((ViewGroup) v).getChildAt(i), id);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    private static View findText(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && text.equalsIgnoreCase(String.valueOf(((TextView) v).getText()).trim())
                || text.equalsIgnoreCase(plain(v.getContentDescription()))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** A description as read out, without the invisible direction marks some strings carry. */
    private static String plain(CharSequence description) {
        return String.valueOf(description).replaceAll("\\p{Cf}", "").trim();
    }

    /**
     * Taps a view: itself when it listens, else the nearest parent that does. A disabled one takes
     * the finger and does nothing: then false.
     */
    public static boolean tap(View v) {
        View target = v;
        while (target != null && !target.hasOnClickListeners() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        target = target != null && target.hasOnClickListeners() ? target : v;
        if (!target.isEnabled() || !v.isEnabled() && v.isClickable()) {
            return false;
        }
        target.performClick();
        return true;
    }

    /** Taps row n of a list (ListView, GridView, Spinner-less AdapterView or RecyclerView), or child n of another group. */
    public static void row(View list, int n) {
        if (list instanceof AdapterView) {
            AdapterView<?> a = (AdapterView<?>) list;
            a.performItemClick(rowView(list, n), n, a.getItemIdAtPosition(n));
        } else {
            tap(rowView(list, n));
        }
    }

    /**
     * The rows a view found under the root by id, text or description belongs to: that view when
     * it is a group (a list, or a layout whose children are its rows), else the nearest list around it.
     */
    public static View list(View root, String idOrText) {
        View v = find(root, idOrText);
        if (v instanceof ViewGroup) {
            return v;
        }
        while (v != null && !(v instanceof AdapterView || v instanceof RecyclerView)) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return v;
    }

    /** Row n of a list, scrolled into view, or child n of another group. */
    public static View rowView(View list, int n) {
        if (list instanceof AdapterView) {
            AdapterView<?> a = (AdapterView<?>) list;
            if (a.getChildAt(n - a.getFirstVisiblePosition()) == null) {
                a.setSelection(n);
                shadowOf(Looper.getMainLooper()).idle();
            }
            return a.getChildAt(n - a.getFirstVisiblePosition());
        } else if (list instanceof RecyclerView) {
            RecyclerView r = (RecyclerView) list;
            r.scrollToPosition(n);
            shadowOf(Looper.getMainLooper()).idle();
            return r.findViewHolderForAdapterPosition(n).itemView;
        }
        return ((ViewGroup) list).getChildAt(n);
    }

    /** Picks item n of a Spinner as its popup does; false when the spinner is disabled. */
    public static boolean pick(Spinner spinner, int n) {
        if (!spinner.isEnabled()) {
            return false;
        }
        spinner.setSelection(n);
        return true;
    }

    /**
     * A finger's fling across a view, to the left or right: down at one side of its middle, ten
     * moves 15 ms apart over 60 % of its width, up; through the window as a touch screen sends it.
     */
    public static void swipe(View v, boolean left) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float y = at[1] + v.getHeight() / 2f;
        float from = at[0] + v.getWidth() * (left ? 0.8f : 0.2f);
        float to = at[0] + v.getWidth() * (left ? 0.2f : 0.8f);
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, from + (to - from) * Math.min(i, 10) / 10, y, 0);
            v.getRootView().dispatchTouchEvent(e);
            e.recycle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15));
        }
    }

    /** Starts the app's registered activity of that simple class name, as `am start` does; false when there's none. */
    public boolean start(String simpleName) {
        Application app = RuntimeEnvironment.getApplication();
        try {
            for (ActivityInfo a : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
                if (a.name.equals(simpleName) || a.name.endsWith("." + simpleName)) {
                    start(new Intent().setClassName(app, a.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return false;
    }

    /** The screen as text: the activity, its visible views top-down, the open dialog and the latest toast. */
    public String describe() {
        StringBuilder out = new StringBuilder();
        Activity a = current();
        out.append("== ").append(a == null ? "(no activity)" : a.getClass().getSimpleName()).append('\n');
        if (a != null) {
            describe(a.getWindow().getDecorView(), 0, out);
        }
        Dialog d = dialog();
        if (d != null) {
            out.append("-- dialog\n");
            describe(d.getWindow().getDecorView(), 0, out);
        }
        Toast t = ShadowToast.getLatestToast();
        if (t != null) {
            out.append("-- toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return out.toString();
    }

    private static void describe(View v, int depth, StringBuilder out) {
        if (!v.isShown()) {
            return;
        }
        String id = "";
        if (v.getId() > 0) {
            try {
                id = v.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException ignored) {
                id = "";
            }
        }
        String text = null;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            text = t == null || t.length() == 0 ? (v instanceof EditText ? "[" + ((EditText) v).getHint() + "]" : null) : t.toString();
        }
        boolean worth = !id.isEmpty() || text != null || v instanceof ImageView || v instanceof AdapterView || v instanceof RecyclerView || v instanceof WebView;
        if (worth) {
            out.append("  ".repeat(Math.min(depth, 12))).append(id.isEmpty() ? "-" : id).append(' ').append(v.getClass().getSimpleName());
            if (text != null) {
                out.append(" \"").append(text.replace('\n', ' ')).append('"');
            }
            if (text == null && v.getContentDescription() != null) {
                out.append(" '").append(plain(v.getContentDescription())).append('\'');
            }
            if (v instanceof WebView) {
                out.append(' ').append(shadowOf((WebView) v).getLastLoadedUrl());
            }
            if (v instanceof Checkable) {
                out.append(((Checkable) v).isChecked() ? " [on]" : " [off]");
            }
            if (!v.isEnabled()) {
                out.append(" (disabled)");
            }
            out.append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (v instanceof AdapterView || v instanceof RecyclerView) {
                    out.append("  ".repeat(Math.min(depth + 1, 12))).append("row ").append(i).append(":\n");
                }
                describe(g.getChildAt(i), depth + (worth ? 1 : 0) + (v instanceof AdapterView || v instanceof RecyclerView ? 1 : 0), out);
            }
        }
    }
}
