/*
 * Part of the host, Robolectric, which runs the app on this machine in place of a device: what the
 * phone gives besides the screen, for the start command's commands (see Session). The permission
 * dialog's answer, other apps that are installed and answer a request, the phone's media storage,
 * the camera's decoding of a QR code and a GPS fix. It adds nothing to the app: each reaches the
 * app through Android.
 */
package host;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.core.BarcodeScannerView;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

import static org.robolectric.Shadows.shadowOf;

public final class Device {

    /** What Activity.requestPermissions asks the permission controller for, and the extras of its answer. */
    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";
    /** The requester's name under which Activity started the request and takes its result. */
    private static final String PERMISSIONS_WHO = "@android:requestPermissions:";

    /** Requests to other apps for a result (requestCode 0 or more) that no one has answered yet, oldest first. */
    private static final List<IntentForResult> waiting = new ArrayList<>();

    private Device() {
    }

    /**
     * Installs the other apps a phone has, each taking the intents the app sends out: browser,
     * dialer, mail, maps, camera, gallery. The media player plays any sound (a second long), as
     * the phone's does: the scanners' beep. The phone's media storage keeps saved pictures.
     */
    public static void install() {
        Robolectric.setupContentProvider(MediaStorage.class, MediaStore.AUTHORITY);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        app(pm, "com.android.chrome/com.google.android.apps.chrome.Main", Intent.ACTION_VIEW, "http", "https");
        app(pm, "com.android.dialer/.DialtactsActivity", Intent.ACTION_DIAL, "tel");
        app(pm, "com.google.android.gm/.ComposeActivityGmail", Intent.ACTION_SEND, "message/rfc822", "text/plain");
        app(pm, "com.google.android.gm/.ComposeActivityGmail", Intent.ACTION_SENDTO, "mailto");
        app(pm, "com.google.android.apps.maps/com.google.android.maps.MapsActivity", Intent.ACTION_VIEW, "geo", "google.navigation");
        app(pm, "com.android.camera2/com.android.camera.CaptureActivity", MediaStore.ACTION_IMAGE_CAPTURE);
        app(pm, "com.android.gallery3d/.app.GalleryActivity", Intent.ACTION_GET_CONTENT, "image/*");
    }

    /** Adds an activity of another app with one intent filter: the action, and data schemes or MIME types (with a slash). */
    private static void app(ShadowPackageManager pm, String component, String action, String... data) {
        ComponentName name = ComponentName.unflattenFromString(component);
        pm.addActivityIfNotPresent(name);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            for (String d : data) {
                if (d.contains("/")) {
                    filter.addDataType(d);
                } else {
                    filter.addDataScheme(d);
                }
            }
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalArgumentException(e);
        }
        pm.addIntentFilterForActivity(name, filter);
    }

    /**
     * Answers the permission request the current activity waits on as a tap on Allow (or Deny) in
     * the system's dialog does: the permissions are granted (or stay denied) and the permission
     * controller's result goes back to the activity, whose onRequestPermissionsResult then runs.
     */
    public static void answer(Activity activity, boolean allow) {
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || !(Boolean) field(Activity.class, "mHasCurrentPermissionsRequest", activity)) {
            System.out.println("! no permission request is waiting");
            return;
        }
        String[] names = request.requestedPermissions;
        Application app = RuntimeEnvironment.getApplication();
        List<String> denied = new ArrayList<>();
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            if (allow) {
                shadowOf(app).grantPermissions(names[i]);
            } else if (app.checkSelfPermission(names[i]) != PackageManager.PERMISSION_GRANTED) {
                denied.add(names[i]);
            }
            results[i] = app.checkSelfPermission(names[i]);
        }
        shadowOf(app).denyPermissions(denied.toArray(new String[0]));
        Intent answer = new Intent(REQUEST_PERMISSIONS).putExtra(NAMES, names).putExtra(RESULTS, results);
        shadowOf(activity).internalCallDispatchActivityResult(PERMISSIONS_WHO, request.requestCode, Activity.RESULT_OK, answer);
    }

    /**
     * Answers the newest waiting request to another app with RESULT_OK and the picture FILE, as the
     * gallery does (the picture's media storage Uri, which the app reads through its
     * ContentResolver) or, for the camera, as its thumbnail bitmap in the "data" extra.
     */
    public static void result(Activity activity, String path) {
        File file = new File(path);
        if (!file.isFile()) {
            System.out.println("! no such file: " + path);
            return;
        }
        IntentForResult request = take(activity);
        if (request == null) {
            System.out.println("! no other app is waiting to answer");
            return;
        }
        Intent asked = request.intent;
        if (Intent.ACTION_CHOOSER.equals(asked.getAction()) && asked.getParcelableExtra(Intent.EXTRA_INTENT) != null) {
            asked = asked.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        Intent data = new Intent();
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.getAction())) {
            try (InputStream in = new FileInputStream(file)) {
                data.putExtra("data", BitmapFactory.decodeStream(in));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        } else {
            data.setData(MediaStorage.add(file));
        }
        shadowOf(activity).internalCallDispatchActivityResult(null, request.requestCode, Activity.RESULT_OK, data);
    }

    /**
     * The phone's media storage (MediaStore's provider): each picture is a file, a new one in a
     * temporary folder for a picture the app saves; the app reads and writes it through its
     * ContentResolver at the picture's Uri.
     */
    public static final class MediaStorage extends ContentProvider {

        private static final List<File> pictures = new ArrayList<>();

        /** Adds a picture kept in FILE and answers its Uri. */
        static synchronized Uri add(File file) {
            pictures.add(file);
            Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pictures.size());
            ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
            resolver.registerInputStreamSupplier(uri, () -> (InputStream) stream(file, false));
            resolver.registerOutputStreamSupplier(uri, () -> (OutputStream) stream(file, true));
            return uri;
        }

        private static Closeable stream(File file, boolean write) {
            try {
                return write ? new FileOutputStream(file) : new FileInputStream(file);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        /** A new picture the app saves: an empty file that it then writes at the Uri answered. */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            try {
                File file = File.createTempFile("picture-", ".jpg");
                System.out.println("-> saved in the phone's pictures: " + file);
                return add(file);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }
    }

    /**
     * The newest waiting request to another app, taken off the list; null when there's none.
     * Requests started since the last call are moved from Robolectric's record of started
     * activities into the list first (permission requests are answered by `allow` instead).
     */
    private static IntentForResult take(Activity activity) {
        List<IntentForResult> started = new ArrayList<>();
        for (IntentForResult r; (r = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (r.requestCode >= 0 && !REQUEST_PERMISSIONS.equals(r.intent.getAction())) {
                started.add(0, r);
            }
        }
        waiting.addAll(started);
        return waiting.isEmpty() ? null : waiting.remove(waiting.size() - 1);
    }

    /**
     * The camera's decoding of a QR code showing TEXT: as ZXingScannerView does with a decoded
     * frame, its result handler is taken off, the preview stops and the handler gets the result
     * on the main thread. Only a scanner whose camera runs (with the CAMERA permission granted)
     * and that has a handler reads a code.
     */
    public static void scan(Activity activity, String text) {
        ZXingScannerView scanner = scanner(activity.getWindow().getDecorView());
        if (scanner == null) {
            System.out.println("! no scanner on the screen");
            return;
        }
        ZXingScannerView.ResultHandler handler = (ZXingScannerView.ResultHandler) field(ZXingScannerView.class, "mResultHandler", scanner);
        boolean camera = activity.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        if (!camera || handler == null || field(BarcodeScannerView.class, "mCameraWrapper", scanner) == null) {
            System.out.println("! the scanner is not reading (camera off or no handler)");
            return;
        }
        Result result = new Result(text, text.getBytes(StandardCharsets.UTF_8), new ResultPoint[0], BarcodeFormat.QR_CODE);
        new Handler(Looper.getMainLooper()).post(() -> {
            scanner.setResultHandler(null);
            scanner.stopCameraPreview();
            handler.handleResult(result);
        });
    }

    private static ZXingScannerView scanner(View v) {
        if (v instanceof ZXingScannerView && v.isShown()) {
            return (ZXingScannerView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ZXingScannerView s = scanner(((ViewGroup) v).getChildAt(i));
                if (s != null) {
                    return s;
                }
            }
        }
        return null;
    }

    /** Reads a private field (the scanner keeps its handler and camera to itself, an activity whether it waits on a permission request). */
    private static Object field(Class<?> type, String name, Object owner) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A fix from the GPS at LAT, LON, handed to the platform LocationManager, which tells the listeners of the GPS provider. */
    public static void location(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }
}
