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
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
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

    /** Lets the main looper, the back end and the app's network threads finish. */
    public static void settle() {
        Looper main = Looper.getMainLooper();
        int quietRounds = 0;
        for (int i = 0; i < 400 && quietRounds < 3; i++) {
            shadowOf(main).idle();
            sleep(25);
            quietRounds = Backend.quiet(150) && !calling() && shadowOf(main).isIdle() ? quietRounds + 1 : 0;
        }
        shadowOf(main).idleFor(Duration.ofSeconds(1));
    }

    /** True while an OkHttp call runs: its worker thread carries the URL in its name then. */
    private static boolean calling() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("OkHttp http")) {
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

    /** The open dialog, or null. */
    public static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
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

    /** A view under the root by id name, else by its visible text; null when there's none. */
    public View find(String idOrText) {
        View root = root();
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
        if (v instanceof TextView && text.equalsIgnoreCase(String.valueOf(((TextView) v).getText()).trim())) {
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

    /** Taps a view: itself when it listens, else the nearest parent that does. */
    public static void tap(View v) {
        View target = v;
        while (target != null && !target.hasOnClickListeners() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        (target != null && target.hasOnClickListeners() ? target : v).performClick();
    }

    /** Taps row n of a list (ListView, GridView, Spinner-less AdapterView or RecyclerView). */
    public static void row(View list, int n) {
        if (list instanceof AdapterView) {
            AdapterView<?> a = (AdapterView<?>) list;
            View child = a.getChildAt(n - a.getFirstVisiblePosition());
            a.performItemClick(child, n, a.getItemIdAtPosition(n));
        } else if (list instanceof RecyclerView) {
            RecyclerView r = (RecyclerView) list;
            r.scrollToPosition(n);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = r.findViewHolderForAdapterPosition(n);
            tap(holder.itemView);
        }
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
        boolean worth = !id.isEmpty() || text != null || v instanceof ImageView || v instanceof AdapterView || v instanceof RecyclerView;
        if (worth) {
            out.append("  ".repeat(Math.min(depth, 12))).append(id.isEmpty() ? "-" : id).append(' ').append(v.getClass().getSimpleName());
            if (text != null) {
                out.append(" \"").append(text.replace('\n', ' ')).append('"');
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
