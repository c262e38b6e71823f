package beldedor.solutions.teva.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.activities.MainActivity;
import beldedor.solutions.teva.activities.SplashActivity;

/**
 * Static helpers shared by the screens: alert and progress dialogs, device data, the language
 * and the date formats of the back end: "yyyy-MM-dd" with "HH:mm[:ss]" (event, wall, "dateAt" of
 * questions, answers, vehicles and rooms, videos) and "dd/MM/yyyy" with "HH:mm[:ss]" (agenda days,
 * activities agenda, chats).
 */
public class Utils {

    private static AlertDialog dialog;

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static int getAndroidVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Shows the text with an OK button that only closes the dialog. */
    public static void ShowAlertDialog(String text, Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(text)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /** Shows a title, a text and, when imageUrl is not empty, the picture at that url. */
    public static void ShowAlertDialog(String title, String text, String imageUrl, Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(text)
                .setPositiveButton(R.string.ok, null);
        if (imageUrl != null && !imageUrl.isEmpty()) {
            ImageView image = new ImageView(activity);
            image.setAdjustViewBounds(true);
            Picasso.get().load(imageUrl).into(image);
            builder.setView(image);
        }
        builder.show();
    }

    /** Shows the text; OK finishes the activity. */
    public static void ShowAlertDialogClose(String text, Context context, final Activity activity) {
        new AlertDialog.Builder(context)
                .setMessage(text)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, (d, which) -> activity.finish())
                .show();
    }

    /** Tells that the session expired; OK goes back to the login screen. */
    public static void ShowAlertDialogLogin(Context context, Activity activity) {
        showRestart(context, activity, MainActivity.class);
    }

    /** Tells that the session is gone; OK starts the app again from the splash screen. */
    public static void ShowAlertDialogSplash(Context context, Activity activity) {
        showRestart(context, activity, SplashActivity.class);
    }

    private static void showRestart(final Context context, final Activity activity, final Class<?> target) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.sessionexpired)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, (d, which) -> {
                    Intent intent = new Intent(context, target);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                    activity.finish();
                })
                .show();
    }

    /** Shows a progress dialog until DismissDialog is called. */
    public static void ShowDialog(Activity activity) {
        dialog = new AlertDialog.Builder(activity).setView(new ProgressBar(activity)).show();
    }

    public static void DismissDialog() {
        dialog.dismiss();
    }

    public static void changeLang(String lang, Context context) {
        Resources resources = context.getResources();
        Configuration conf = resources.getConfiguration();
        conf.setLocale(new Locale(lang));
        resources.updateConfiguration(conf, resources.getDisplayMetrics());
    }

    /** Event start and end; only the "yyyy-MM-dd" part is read. */
    public static Date getDateFromString(String date) {
        return parse("yyyy-MM-dd", date);
    }

    /** Wall post "createdAt". */
    public static Date getDateFromStringWithHour(String date) {
        return parse("yyyy-MM-dd HH:mm", date);
    }

    /** Question, answer and vehicle "dateAt" + " " + hour. */
    public static Date getDateFromStringWithHourAndBar(String date) {
        return parse("yyyy-MM-dd HH:mm", date);
    }

    /** Activities agenda date + " " + time. */
    public static Date getDateFromStringWithHourAndBarAndSeconds(String date) {
        return parse("dd/MM/yyyy HH:mm:ss", date);
    }

    /** Chat "time". */
    public static Date getDateFromStringHourBarNoSeconds(String date) {
        return parse("dd/MM/yyyy HH:mm", date);
    }

    private static Date parse(String pattern, String date) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Today as the agenda names its days. */
    public static String getFecha() {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());
    }

    /** Now, as a title for a saved picture. */
    public static String getDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** A "yyyy-MM-dd" date written out in the language lang. */
    public static String parseDate(String lang, String date) {
        Date d = parse("yyyy-MM-dd", date);
        return d == null ? date : DateFormat.getDateInstance(DateFormat.LONG, new Locale(lang)).format(d);
    }

    /** A "yyyy-MM-dd HH:mm" date and time written out in the language lang. */
    public static String parseDateWithTime(String lang, String date) {
        Date d = parse("yyyy-MM-dd HH:mm", date);
        return d == null ? date : DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, new Locale(lang)).format(d);
    }
}
