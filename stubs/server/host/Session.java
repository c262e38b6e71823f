/*
 * Part of the host, Robolectric, which runs the app on this machine in place of a device: the start
 * command's session (see Start and Screens).
 */
package host;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** One session of the start command: the app under Robolectric, driven by typed commands. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Session {

    @Test
    public void run() throws Exception {
        Device.install();
        Screens screens = new Screens();
        screens.launch();
        Screens.settle();
        screens.follow();
        System.out.println(screens.describe());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            try {
                if (!command(screens, line)) {
                    System.out.println("commands: show | type ID TEXT | tap ID-or-text | row LISTID N [ID-or-text] | pick [LISTID N] ID ITEM"
                            + " | swipe ID left|right | start CLASS | back | shot FILE.png | push JSON | open JSON"
                            + " | allow | deny | result FILE | scan TEXT | location LAT LON | model MAKER MODEL");
                }
                Screens.settle();
                screens.follow();
                screens.pause();
                screens.follow();
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
            for (; !screens.outside.isEmpty(); screens.outside.remove(0)) {
                String address = screens.outside.get(0).getDataString();
                System.out.println("-> to another app: " + screens.outside.get(0) + (address == null ? "" : " " + address));
            }
            System.out.println(screens.describe());
            if (screens.current() == null) {
                break;
            }
        }
    }

    private static boolean command(Screens screens, String line) throws Exception {
        String[] words = line.split(" ", 3);
        switch (words[0]) {
            case "show":
                return true;
            case "type": {
                View v = screens.find(words[1]);
                ((TextView) v).setText(words.length > 2 ? words[2] : "");
                return true;
            }
            case "tap":
                tap(screens.find(line.substring(4).trim()));
                return true;
            case "row": {
                String[] all = line.split(" +");
                String[] w = Arrays.copyOfRange(all, 1, all.length);
                if (w[w.length - 1].matches("\\d+")) {
                    View list = named(screens.root(), Arrays.copyOfRange(w, 0, w.length - 1), true);
                    if (list == null) {
                        System.out.println("! no list shown by that id or text");
                    } else {
                        Screens.row(list, Integer.parseInt(w[w.length - 1]));
                    }
                } else {
                    tap(named(screens.root(), w, false));
                }
                return true;
            }
            case "pick": {
                String[] w = line.split(" +");
                View v = named(screens.root(), Arrays.copyOfRange(w, 1, w.length - 1), false);
                if (!(v instanceof Spinner)) {
                    System.out.println("! no spinner shown by that id");
                } else if (!Screens.pick((Spinner) v, Integer.parseInt(w[w.length - 1]))) {
                    System.out.println("! disabled");
                }
                return true;
            }
            case "swipe": {
                View v = screens.find(line.substring(5, line.lastIndexOf(' ')).trim());
                if (v == null) {
                    System.out.println("! nothing shown by that id or text");
                } else {
                    Screens.swipe(v, line.endsWith(" left"));
                }
                return true;
            }
            case "start":
                if (!screens.start(words[1].trim())) {
                    System.out.println("! no activity " + words[1] + " in the manifest");
                }
                return true;
            case "back":
                screens.back();
                return true;
            case "shot": {
                try (FileOutputStream out = new FileOutputStream(words[1])) {
                    screens.picture().compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("saved " + words[1]);
                return true;
            }
            case "push":
                OneSignal.receive(RuntimeEnvironment.getApplication(), new JSONObject(line.substring(4).trim()));
                return true;
            case "open":
                OneSignal.open(new JSONObject(line.substring(4).trim()));
                return true;
            case "allow":
                Device.answer(screens.current(), true);
                return true;
            case "deny":
                Device.answer(screens.current(), false);
                return true;
            case "result":
                Device.result(screens.current(), line.substring(6).trim());
                return true;
            case "scan":
                Device.scan(screens.current(), line.substring(4).trim());
                return true;
            case "location":
                Device.location(Double.parseDouble(words[1]), Double.parseDouble(words[2].trim()));
                return true;
            case "model":
                ShadowBuild.setManufacturer(words[1]);
                ShadowBuild.setModel(words[2].trim());
                return true;
            default:
                return false;
        }
    }

    /** Taps a view as a finger does, or says why not. */
    private static void tap(View v) {
        if (v == null) {
            System.out.println("! nothing shown by that id or text");
        } else if (!Screens.tap(v)) {
            System.out.println("! disabled");
        }
    }

    /** Index of the first whole number among the words from that index on, else their length. */
    private static int number(String[] w, int from) {
        int i = from;
        while (i < w.length && !w[i].matches("\\d+")) {
            i++;
        }
        return i;
    }

    /**
     * The view (or with list, the rows) the words name under base: "ID-or-text", or "LISTID N ..."
     * for what the rest names inside row N of that list (or of the list showing that text).
     */
    private static View named(View base, String[] w, boolean list) {
        int n = number(w, 1);
        if (n >= w.length - 1) {
            String name = String.join(" ", w);
            return list ? Screens.list(base, name) : Screens.find(base, name);
        }
        View rows = Screens.list(base, String.join(" ", Arrays.copyOfRange(w, 0, n)));
        return rows == null ? null : named(Screens.rowView(rows, Integer.parseInt(w[n])), Arrays.copyOfRange(w, n + 1, w.length), list);
    }
}
