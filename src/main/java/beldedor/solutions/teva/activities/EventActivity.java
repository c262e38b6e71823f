/*
 * Shows the home screen of one event. It picks the event whose id came in the intent from the
 * valid events held in the Almacen application object, asks the server for that event's module
 * configuration, and turns each active module into a localized button, three per row and nine
 * cells per page, inside a view flipper. Pages change either by horizontal swipes, caught by one
 * touch listener shared by every view, or by "more" and "less" buttons that share a debounce flag
 * cleared after each flip. Once the modules load, a second request fetches the user, fills the
 * drawer header and, for some roles, starts location updates that are posted back to the server.
 * Button labels link the steps: getTextoBoton turns module names into entries of the botones
 * string array, and getDrawableForText and goToModule match those same entries to icons and
 * screens, so all three must keep the same index order.
 */
package beldedor.solutions.teva.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.StateSet;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.akhgupta.easylocation.EasyLocationAppCompatActivity;
import com.akhgupta.easylocation.EasyLocationRequest;
import com.akhgupta.easylocation.EasyLocationRequestBuilder;
import com.amulyakhare.textdrawable.TextDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.location.LocationRequest;
import com.squareup.picasso.Picasso;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.activities.modules.AgendaActivity;
import beldedor.solutions.teva.activities.modules.AsistentesActivity;
import beldedor.solutions.teva.activities.modules.BadgeActivity;
import beldedor.solutions.teva.activities.modules.ChatsActivity;
import beldedor.solutions.teva.activities.modules.ContactosActivity;
import beldedor.solutions.teva.activities.modules.DocumentsActivity;
import beldedor.solutions.teva.activities.modules.EncuestasActivity;
import beldedor.solutions.teva.activities.modules.FacebookActivity;
import beldedor.solutions.teva.activities.modules.ForumActivity;
import beldedor.solutions.teva.activities.modules.GalleryActivity;
import beldedor.solutions.teva.activities.modules.HotelActivity;
import beldedor.solutions.teva.activities.modules.InstagramActivity;
import beldedor.solutions.teva.activities.modules.LinkedinActivity;
import beldedor.solutions.teva.activities.modules.LocationsActivity;
import beldedor.solutions.teva.activities.modules.MainActivitiesActivity;
import beldedor.solutions.teva.activities.modules.MuroActivity;
import beldedor.solutions.teva.activities.modules.MyTravelActivity;
import beldedor.solutions.teva.activities.modules.NewsActivity;
import beldedor.solutions.teva.activities.modules.NotificationsActivity;
import beldedor.solutions.teva.activities.modules.PackagesActivity;
import beldedor.solutions.teva.activities.modules.ParkingActivity;
import beldedor.solutions.teva.activities.modules.PatrocinadoresActivity;
import beldedor.solutions.teva.activities.modules.PresentacionesActivity;
import beldedor.solutions.teva.activities.modules.ProvidersActivity;
import beldedor.solutions.teva.activities.modules.SalasActivity;
import beldedor.solutions.teva.activities.modules.ScanCardActivity;
import beldedor.solutions.teva.activities.modules.SpeakersActivity;
import beldedor.solutions.teva.activities.modules.TransferActivity;
import beldedor.solutions.teva.activities.modules.TwitterActivity;
import beldedor.solutions.teva.activities.modules.VideoListActivity;
import beldedor.solutions.teva.activities.modules.YouTubeActivity;
import beldedor.solutions.teva.components.DecentViewFlipper;
import beldedor.solutions.teva.components.DecentViewFlipperNoPoints;
import beldedor.solutions.teva.components.TextViewNavView;
import beldedor.solutions.teva.model.Evento;
import beldedor.solutions.teva.model.Module;
import beldedor.solutions.teva.model.User;
import beldedor.solutions.teva.utils.Almacen;
import beldedor.solutions.teva.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends EasyLocationAppCompatActivity so that requestLocationUpdates, called from the user-info
 * callback, delivers fixes to onLocationReceived near the end of the class. The other location
 * callbacks of that base class are overridden with empty bodies.
 */
public class EventActivity extends EasyLocationAppCompatActivity{
    /**
     * Flipper pages built by the Generate methods. Each table holds three TableRows and each row
     * takes up to three buttons, so one page shows nine cells. Every Generate call creates new
     * TableLayout objects instead of reusing earlier ones.
     */
    private TableLayout table1, table2, table3, table4, table5;
    /**
     * Drawer entries for the account screen, event switching and language. Each RelativeLayout is
     * the click target, and the matching TextViewNavView found in onCreate carries its label and
     * icon.
     */
    private RelativeLayout micuenta;
    private RelativeLayout cambiarEvento;
    private RelativeLayout cambiarIdioma;
    /**
     * Holds one TableLayout per page in the order they are added, so child n-1 is page n.
     * pageIndex is kept in step with it by hand on every flip.
     */
    private DecentViewFlipperNoPoints vFlipper;
    /**
     * Application object cast in onCreate. This class writes the chosen language, the event,
     * colors, social links, logo URL, user and two feature flags into it, and reads the token and
     * the list of valid events from it.
     */
    private Almacen almacen;
    /**
     * Page flags set inside the Generate loops once an index reaches the range of page two, three
     * or four. After each loop only tables whose flag is true are added to the flipper; table1 is
     * always added.
     */
    private boolean dosTablas = false;
    private boolean tresTablas = false;
    private boolean cuatroTablas = false;
    /**
     * Set by the response handler, together with totalPages = 5, when more than 30 labels arrive.
     */
    private boolean cincoTables = false;
    /**
     * One-based number of the page on screen. The swipe handler keeps it within 1..totalPages
     * before flipping, while the more and less buttons change it by one without checking.
     */
    private int pageIndex = 1;
    /**
     * Page count used as the upper bound for leftward swipes. The Generate loops overwrite it as
     * indexes cross page boundaries, and the response handler presets it for the four and five
     * table layouts.
     */
    private int totalPages = 1;
    /**
     * Progress dialog created by ShowDialog. It is dismissed when a Generate method finishes and
     * on the paths that report a server error status.
     */
    private Dialog dialog;
    private RelativeLayout rl;
    private Date start, end;
    /**
     * Drawer toggle wired to the toolbar. Its own indicator is turned off, so the menu drawable
     * serves as the navigation icon and a click listener opens or closes the drawer.
     */
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    /**
     * Event matched by id in onCreate. It stays null when the intent's id is not among the valid
     * events in the store.
     */
    private Evento evento;
    /**
     * Prevents two module screens from opening through fast repeated taps. goToModule sets it
     * before starting an activity, onResume clears it when this screen comes back, and the AR
     * branch clears it itself when the device check fails.
     */
    private boolean moduleOpen = false;
    /**
     * X coordinate of the last ACTION_DOWN. It is kept in a field because down and up arrive in
     * separate listener calls, and it is compared with the ACTION_UP position to tell a swipe from
     * a tap.
     */
    private float startX;
    /**
     * One touch listener shared by the flipper and every generated button, so a swipe that starts
     * on top of a button still turns the page. It consumes every event, so button clicks reach
     * their OnClickListener only through the performClick calls it makes.
     */
    private View.OnTouchListener parentListener;
    private RelativeLayout seeNotifications;
    private Button closeSession;
    /**
     * Debounce for the more and less buttons. The first tap sets it and flips, and further taps on
     * either button are ignored until the flipper's flip callback clears it 500 ms after the flip.
     */
    private boolean buttonClicked = false;
    /**
     * Id from the launching intent's "idEvento" extra. It is used to find the event and is sent
     * again as the eid header of the user-info request.
     */
    private int idEvento;
    /**
     * Modules parsed from the event response. generateArray sorts this list in place before
     * reading it.
     */
    private ArrayList<Module> arrayModules;
    /**
     * Localized labels of the active modules in display order. Its size decides which Generate
     * method lays out the pages.
     */
    private ArrayList<String> arrayBotones;
    /**
     * Drawer header views, filled once the user-info response is parsed.
     */
    private TextView user, email;
    private ImageView imagen;
    /**
     * Language code applied in onCreate. The language dialog overwrites it before saving it to
     * preferences.
     */
    private String lang = "";
    /**
     * Localized labels loaded from R.array.botones. Positions carry meaning: getTextoBoton reads
     * entries 0 to 33 by module name, and getDrawableForText and goToModule compare labels against
     * the same positions, so the array needs at least 34 entries in that order.
     */
    private String[] textosBotones;
    /**
     * Result of the latest device check. isMyDeviceSupported also returns this stored value when
     * no listed manufacturer appears in the device name.
     */
    private boolean supported;
    /**
     * Manufacturer names that must appear in the device name before its model is compared with
     * supportedModels.
     */
    private ArrayList<String> supportedManufacturers;
    private ArrayList<String> supportedModels;
    /**
     * Drawer header background, recolored with the event color after the module response is
     * parsed.
     */
    private RelativeLayout menuRl;
    /**
     * Preferences file "prefs", opened lazily by whichever of getLang or saveLang runs first.
     */
    private SharedPreferences prefs;
    private ImageView logo;
    /**
     * Language picker dialog. A new one is built every time the drawer entry is tapped.
     */
    private Dialog customDialog;
    private TextViewNavView micuentatv;
    private TextViewNavView cambiarEventotv;
    private TextViewNavView cambiarIdiomatv;
    private TextViewNavView seeNotificationstv;
    /**
     * Rounded background whose gradient uses the event color at both ends, so it draws as one flat
     * color. The four and five table layouts give this single instance to every button they
     * create.
     */
    private GradientDrawable gd;
    /**
     * Built the same way as gd. It serves as the catch-all state of stateListDrawable.
     */
    private GradientDrawable gd2;

    /**
     * Chooses gd while the view is in the accelerated state and gd2 otherwise. It is assembled at
     * the end of onCreate.
     */
    private StateListDrawable stateListDrawable;
    private boolean installRequested;

    /**
     * Builds the screen in a fixed order: progress dialog, layout, locale, toolbar and drawer
     * rows, then the event lookup and the asynchronous module request, and finally the drawer
     * toggle and button backgrounds. The response arrives on a worker thread and posts its view
     * work to the main thread. Because onCreate is still running there, the posted steps run only
     * after this method returns, when everything set up below, including gd, already exists.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shown before setContentView so the spinner covers the whole wait until the buttons are
        // built. Each Generate method and the error-status paths dismiss it.
        ShowDialog();
        setContentView(R.layout.event_layout);
        // Both lists are built once here and read only by isMyDeviceSupported when the AR activity
        // entry is tapped.
        supportedManufacturers = getSupportedManufacturers();
        supportedModels = getSupportedModels();
        menuRl = findViewById(R.id.menurl);
        // The saved language takes priority over the device language. setLocale has to run before
        // the getString and getStringArray calls below, or the drawer texts and textosBotones
        // would come from the previous locale.
        lang = getLang();
        setLocale(lang);
        logo = findViewById(R.id.logo);

        Utils.changeLang(lang, this);
        // The toolbar has its own title TextView, which later shows the event name, so the action
        // bar's default title is switched off a few lines below.
        Toolbar toolbar = findViewById(R.id.toolbar_top);
        TextView title = toolbar.findViewById(R.id.toolbar_title);
        title.setTextColor(getColor(R.color.black));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // getExtras() is used directly, so this activity must be started with an intent that
        // carries extras. A missing "idEvento" key makes getInt return 0.
        idEvento = getIntent().getExtras().getInt("idEvento");
        // The cast succeeds only when the application class is Almacen.
        almacen = (Almacen)getApplication();
        // Keeps the store's language in step with the one just applied to resources.
        almacen.setChosenLang(lang);
        // Reset on every create. getDrawableForText sets it to true when it draws the scancard
        // label, so within this class it ends true only when that module is active.
        almacen.setShowScanUserButton(false);


        // Tints the back and forward icons used on the less and more buttons with the store's
        // background color. The color is whatever the store holds at this point;
        // getModulesFromJSON later replaces it with this event's bgColor, and onResume applies the
        // tint again. Color.parseColor throws IllegalArgumentException on a malformed color
        // string.
        getDrawable(R.drawable.atras).setColorFilter(Color.parseColor(almacen.getBgColor()), PorterDuff.Mode.MULTIPLY);
        getDrawable(R.drawable.adelante).setColorFilter(Color.parseColor(almacen.getBgColor()), PorterDuff.Mode.MULTIPLY);

        // Without a stored color the toolbar keeps the color from its layout.
        if(almacen.getColor() != null){
            toolbar.setBackgroundColor(Color.parseColor(almacen.getColor()));
        }
        rl = findViewById(R.id.rl);
        vFlipper = findViewById(R.id.vflipper);
        micuenta = findViewById(R.id.rlmicuenta);
        micuentatv = findViewById(R.id.micuenta);
        cambiarEvento = findViewById(R.id.rlcambiarevento);
        cambiarEventotv = findViewById(R.id.cambiarevento);
        cambiarIdioma = findViewById(R.id.rlcambiaridioma);
        cambiarIdiomatv = findViewById(R.id.cambiaridioma);
        seeNotifications = findViewById(R.id.rlnotis);
        seeNotificationstv = findViewById(R.id.notifications);
        closeSession = findViewById(R.id.closesession);
        user = findViewById(R.id.user);
        email = findViewById(R.id.usermail);
        imagen = findViewById(R.id.profile_image);
        // Placeholder name shown until the user-info callback replaces it with the full name.
        user.setText("Soy un usuario");
        micuentatv.setText(getString(R.string.myaccount));
        micuentatv.setDrawable(getDrawable(R.drawable.micuentanegro));
        // Opens the account screen on top of this one, so pressing back returns here.
        micuenta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EventActivity.this, MyAccountActivity.class);
                startActivity(intent);
            }
        });
        cambiarEventotv.setText(getString(R.string.changeevent));
        // Finishes this activity after starting the event list, so back from the list does not
        // return to the event just left.
        cambiarEvento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EventActivity.this, EventListActivity.class);
                startActivity(intent);
                finish();
            }
        });
        // With exactly one valid event there is nothing to switch to, so the entry is hidden.
        if(almacen.getEventosValidos().size() == 1){
            cambiarEvento.setVisibility(View.GONE);
        }
        cambiarIdiomatv.setText(getString(R.string.language));
        cambiarIdiomatv.setDrawable(getDrawable(R.drawable.idioma));
        // Opens the language picker. Confirming a choice there restarts this activity.
        cambiarIdioma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowLanguageDialog();
            }
        });
        seeNotificationstv.setText(getString(R.string.notifications));
        // Uses the platform reminder icon tinted black with SRC_ATOP, so it matches the other
        // drawer icons.
        Drawable icon = getDrawable(android.R.drawable.ic_popup_reminder);
        icon.setColorFilter(getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
        seeNotificationstv.setDrawable(icon);
        seeNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EventActivity.this, NotificationsActivity.class);
                startActivity(intent);
            }
        });
        // Starts MainActivity and finishes this activity, so back does not return to the event
        // screen.
        closeSession.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EventActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        // Decides between a page turn and a tap when the finger lifts. A lift more than 10 px left
        // of the touch-down point shows the next page if pageIndex is below totalPages; more than
        // 10 px to the right shows the previous page if pageIndex is above 1. Example: down at
        // x=300 and up at x=120 is a 180 px leftward move, so on page 1 of 3 pageIndex becomes 2.
        // A lift at the same x, or less than 10 px away, is forwarded as a tap with performClick;
        // a move of exactly 10 px does neither.
        parentListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only down and up are handled. Moves and cancels fall through, so the page
                // changes only once the finger lifts.
                switch (motionEvent.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // Stored for the coming ACTION_UP. All buttons and the flipper share this
                        // field through the one listener.
                        startX = motionEvent.getX();
                        break;
                    case MotionEvent.ACTION_UP:
                        float endX = motionEvent.getX();
                        //Deslizar a la izquierda
                        if(startX > endX && (startX - endX) > 10) {
                            // Upper bound for forward swipes, so on the last page a leftward swipe
                            // is ignored.
                            if (pageIndex < totalPages) {
                                pageIndex++;
                                // Animations are set before every flip because both directions use
                                // the same flipper and each direction needs its own pair of
                                // animations.
                                vFlipper.setInAnimation(EventActivity.this, R.anim.transition_in_left);
                                vFlipper.setOutAnimation(EventActivity.this, R.anim.transition_out_left);
                                vFlipper.showNext();
                            }
                        }else if(startX - endX > 0 && startX - endX < 10){
                            // A leftward move under 10 px counts as a tap on the touched view.
                            view.performClick();
                        }

                        //Deslizar a la derecha
                        float diff = Math.abs(startX - endX);
                        // Mirror of the leftward case. Through swipes, pageIndex never drops below
                        // 1.
                        if(startX < endX && diff > 10){
                            if(pageIndex > 1){
                                pageIndex--;
                                // The rightward pair replaces whatever pair the last forward flip
                                // left on the flipper.
                                vFlipper.setInAnimation(EventActivity.this, R.anim.transition_in_right);
                                vFlipper.setOutAnimation(EventActivity.this, R.anim.transition_out_right);
                                vFlipper.showPrevious();
                            }
                        }else if(diff < 10 && startX < endX){
                            // A rightward move under 10 px also counts as a tap.
                            view.performClick();
                        }

                        // No horizontal movement at all is a tap as well. Vertical movement plays
                        // no part, so a vertical drag that ends at the same x still clicks.
                        if(startX - endX == 0){
                            view.performClick();
                        }
                        break;
                }
                // Returning true consumes the whole gesture, which is why taps are passed on
                // through performClick above instead of reaching the view's own click handling.
                return true;
            }
        };
        // Loaded after the locale is set, so the labels that getDrawableForText and goToModule
        // compare against are in the chosen language.
        textosBotones = getResources().getStringArray(R.array.botones);
        // Linear search by id. The loop does not stop at the first match, so if two valid events
        // share an id the later one wins.
        for(int i = 0; i < almacen.getEventosValidos().size(); i++){
            if(idEvento == almacen.getEventosValidos().get(i).getId()){
                evento = almacen.getEventosValidos().get(i);
            }
        }

        // All network work depends on finding the event. The event goes into the store, where
        // ShowLanguageDialog and onLocationReceived read it back later.
        if(evento != null) {
            title.setText(evento.getName());
            almacen.setEvento(evento);
            // When offline the activity shows a toast and finishes instead of sending the request.
            if(Utils.isInternetAvailable(EventActivity.this)){
                // A new client is created for this single call.
                OkHttpClient client = new OkHttpClient();
                // The URL comes from a string resource and passes through HttpUrl only to be
                // turned back into a string. No query parameters are added; the event id travels
                // as a header instead.
                HttpUrl moduleInfoURL = HttpUrl.parse(getString(R.string.eventmoduleinfourl));
                moduleInfoURL = moduleInfoURL.newBuilder().build();
                String urlModuleInfo = moduleInfoURL.toString();

                // Identification is carried entirely in headers: event id, session token, the
                // literal platform name, and device model and Android version taken from Utils.
                Request req = new Request.Builder()
                        .addHeader("eid", String.valueOf(evento.getId()))
                        .addHeader("token", almacen.getToken())
                        .addHeader("operatingsystem", "Android")
                        .addHeader("mobilemodel", Utils.getDeviceName())
                        .addHeader("mobileversion", String.valueOf(Utils.getAndroidVersion()))
                        .url(urlModuleInfo)
                        .build();
                // enqueue runs the call on an OkHttp worker thread, so both callbacks post any
                // view work to the main thread with runOnUiThread.
                client.newCall(req).enqueue(new Callback() {
                    // A transport failure shows a closing alert through
                    // Utils.ShowAlertDialogClose, posted to the main thread.
                    @Override
                    public void onFailure(Call call, IOException e) {

                        EventActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), EventActivity.this, EventActivity.this);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Only a 2xx status counts as success. Any other status is handled in the
                        // else branch according to its body text.
                        if(response.isSuccessful()){
                            arrayBotones = new ArrayList<>();
                            // A response body can be read only once, so the text is kept in this
                            // string and parsed from it.
                            String respuesta = response.body().string();
                            // Runs on the worker thread. It stores social links, colors and the
                            // logo URL in the store and queues its own drawer recolor before
                            // returning the module list.
                            arrayModules = getModulesFromJSON(respuesta);
                            // Must come after the line above, because generateArray sorts and
                            // reads the arrayModules field that line assigns.
                            arrayBotones = generateArray();
                            // Posted because the logo ImageView may only be touched on the main
                            // thread. By now getModulesFromJSON has stored the event's logo URL.
                            EventActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    drawLogo();
                                }
                            });
                            // Picks the layout from the label count. Examples: 7 labels use
                            // GenerateOneTable; 15 or 23 use GenerateTable; 26 use
                            // GenerateFourTable with totalPages preset to 4; 31 use
                            // GenerateFiveTable with totalPages preset to 5. Exactly 23 labels go
                            // to GenerateTable because its second branch puts indexes 20 to 22 in
                            // the last row of page 3, filling three pages exactly.
                            EventActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(arrayBotones.size() > 30){
                                        totalPages = 5;
                                        cincoTables = true;
                                        cuatroTablas = true;
                                        GenerateFiveTable(arrayBotones);
                                    }else{
                                        // Nine labels fit on a single page, so no more or less
                                        // buttons are needed.
                                        if(arrayBotones.size() <= 9){
                                            GenerateOneTable(arrayBotones);
                                        }else {
                                            if(arrayBotones.size() > 22){
                                                // Sizes 24 to 30 reach the four-table layout, while
                                                // 23 falls through to GenerateTable.
                                                if(arrayBotones.size() != 23){
                                                    totalPages = 4;
                                                    cuatroTablas = true;
                                                    GenerateFourTable(arrayBotones);
                                                }else{
                                                    GenerateTable(arrayBotones);
                                                }
                                            }else{
                                                GenerateTable(arrayBotones);
                                            }
                                        }
                                    }
                                }
                            });
                            // The user request starts only after a successful module response,
                            // from this worker thread. It does not wait for the posted layout step
                            // to finish.
                            ObtenerDatosUsuario(idEvento, almacen.getToken());
                        }else{
                            // The error body is compared with the sessionexpired string resource
                            // to tell an expired session from any other failure.
                            String errorText = response.body().string();
                            if(errorText.equals(getString(R.string.sessionexpired))){
                                EventActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The spinner is closed before the login prompt so the two
                                        // dialogs do not stack.
                                        if(dialog != null){
                                            if(dialog.isShowing()){
                                                dialog.dismiss();
                                            }
                                        }
                                        Utils.ShowAlertDialogLogin(EventActivity.this, EventActivity.this);
                                    }
                                });
                            }else{
                                // Any other error status closes the spinner and then shows a
                                // closing alert on the main thread.
                                if(dialog != null){
                                    if(dialog.isShowing()){
                                        dialog.dismiss();
                                    }
                                }
                                EventActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), EventActivity.this, EventActivity.this);
                                    }
                                });
                            }

                        }
                    }
                });
            }else{
                // Without a connection nothing can be loaded, so the activity closes right after
                // the toast.
                Toast.makeText(EventActivity.this, getString(R.string.nointernet), Toast.LENGTH_LONG).show();
                finish();
            }


        }else{
            // An id that is not among the valid events leaves nothing to show, so the screen
            // closes before anything below reads the event.
            finish();
            return;
        }
        start = Utils.getDateFromString(evento.getStartDate());
        end = Utils.getDateFromString(evento.getEndDate());

        mDrawerLayout = findViewById(R.id.drawer_layout);
        // Passes 0 for the open and close description strings. Both drawer callbacks invalidate
        // the options menu so it is rebuilt for the new drawer state.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, 0, 0){
            @Override
            public void onDrawerOpened(View drawerView){
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                invalidateOptionsMenu();
            }
        };

        // With the drawer indicator off, the toggle shows the menu drawable as the home icon and
        // forwards taps to the navigation listener below instead of toggling the drawer itself.
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.menu, getTheme());
        mDrawerToggle.setHomeAsUpIndicator(drawable);
        mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decides by visibility, so a tap while the drawer is even partly visible closes
                // it.
                if(mDrawerLayout.isDrawerVisible(Gravity.START)){
                    mDrawerLayout.closeDrawer(Gravity.START);
                }else{
                    mDrawerLayout.openDrawer(Gravity.START);
                }
            }
        });
        // Makes the toolbar show the home icon configured on the toggle.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Built last. gd, which the four and five table layouts use, is already set by the time
        // the posted layout step runs, because that step is queued behind this method on the main
        // thread.
        stateListDrawable = new StateListDrawable();
        // Both gradient stops use the event color, so the background is one flat color.
        // Color.parseColor throws on a malformed event color.
        int colors[] = {Color.parseColor(evento.getColor()), Color.parseColor(evento.getColor())};
        gd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
        gd.setCornerRadius(30.0f);
        gd2 = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
        gd2.setCornerRadius(30.0f);
        // A StateListDrawable picks the first entry whose state matches, so the wildcard entry has
        // to be added last or it would hide the accelerated entry.
        stateListDrawable.addState(new int[] {android.R.attr.state_accelerated}, gd);
        stateListDrawable.addState(StateSet.WILD_CARD, gd2);
    }

    /**
     * Lays out labels on pages of nine cells using a fixed map from index to row. Page 1 holds
     * indexes 0-7 and a "more" button. Each later page starts with a "less" button, holds seven
     * labels and ends with "more": page 2 has 8-14, page 3 has 15-21, and page 4 has 22-28. Page 5
     * starts with "less" and holds every index from 29 on. An index that falls on a more or less
     * cell moves one cell on, which is why 8, 15, 22 and 29 each follow a "less" button.
     */
    private void GenerateFiveTable(final ArrayList<String> textos) {
        table1 = new TableLayout(this);
        table2 = new TableLayout(this);
        table3 = new TableLayout(this);
        table4 = new TableLayout(this);
        table5 = new TableLayout(this);
        TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
                TableLayout.LayoutParams.MATCH_PARENT);
        // Every button gets these WRAP_CONTENT params with a 10 px margin on each side. They are
        // applied in the button's posted runnable, not when it is added.
        final TableRow.LayoutParams rowParams = new TableRow.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT , ActionBar.LayoutParams.WRAP_CONTENT);
        rowParams.setMargins(10, 10, 10, 10);
        table1.setLayoutParams(params);
        // Stretching all columns spreads each row's buttons across the full page width.
        table1.setStretchAllColumns(true);
        table2.setLayoutParams(params);
        table2.setStretchAllColumns(true);
        table3.setLayoutParams(params);
        table3.setStretchAllColumns(true);
        table4.setLayoutParams(params);
        table4.setStretchAllColumns(true);
        table5.setLayoutParams(params);
        table5.setStretchAllColumns(true);
        TableRow page1Row1 = new TableRow(this);
        TableRow page1Row2 = new TableRow(this);
        TableRow page1Row3 = new TableRow(this);
        TableRow page2Row1 = new TableRow(this);
        TableRow page2Row2 = new TableRow(this);
        TableRow page2Row3 = new TableRow(this);
        TableRow page3Row1 = new TableRow(this);
        TableRow page3Row2 = new TableRow(this);
        TableRow page3Row3 = new TableRow(this);
        TableRow page4Row1 = new TableRow(this);
        TableRow page4Row2 = new TableRow(this);
        TableRow page4Row3 = new TableRow(this);
        TableRow page5Row1 = new TableRow(this);
        TableRow page5Row2 = new TableRow(this);
        TableRow page5Row3 = new TableRow(this);
        page1Row1.setLayoutParams(params);
        page1Row2.setLayoutParams(params);
        page1Row3.setLayoutParams(params);
        page2Row1.setLayoutParams(params);
        page2Row2.setLayoutParams(params);
        page2Row3.setLayoutParams(params);
        page3Row1.setLayoutParams(params);
        page3Row2.setLayoutParams(params);
        page3Row3.setLayoutParams(params);
        page4Row1.setLayoutParams(params);
        page4Row2.setLayoutParams(params);
        page4Row3.setLayoutParams(params);
        page5Row1.setLayoutParams(params);
        page5Row2.setLayoutParams(params);
        page5Row3.setLayoutParams(params);

        // Three rows per table: table1 holds page 1's rows, and so on up to table5 for page 5.
        table1.addView(page1Row1);
        table1.addView(page1Row2);
        table1.addView(page1Row3);
        table2.addView(page2Row1);
        table2.addView(page2Row2);
        table2.addView(page2Row3);
        table3.addView(page3Row1);
        table3.addView(page3Row2);
        table3.addView(page3Row3);
        table4.addView(page4Row1);
        table4.addView(page4Row2);
        table4.addView(page4Row3);
        table5.addView(page5Row1);
        table5.addView(page5Row2);
        table5.addView(page5Row3);

        // Cell size is a third of the flipper minus 20 px each way, using integer division: a 900
        // x 720 px flipper gives 280 x 220 px buttons. The flipper must already be measured; with
        // a size of 0 both values become -20.
        int height = vFlipper.getHeight() / 3 - 20;
        int width = (vFlipper.getWidth() / 3) - 20;
        int[] colors = {Color.parseColor(evento.getColor()), Color.parseColor(evento.getBgColor())};
        // One pass over the labels, in which each index picks its row. Crossing index 9 raises
        // dosTablas and crossing 13 raises tresTablas, so the matching tables are added after the
        // loop.
        for (int i = 0; i < textos.size(); i++) {
            // Captured separately on each pass so every click handler and icon lookup keeps its
            // own label.
            final String texto = textos.get(i);
            // Indexes 0-8 belong to page 1, which needs no flag.
            if (i < 9) {
                if (i < 3) {
                    final Button btn = new Button(this);
                    btn.setText(textos.get(i));
                    // Labels under 14 characters get 10 sp and longer ones 7 sp: a 13-character
                    // label keeps 10 sp, a 14-character one drops to 7.
                    if (texto.length() < 14){
                        btn.setTextSize(10);
                    }else{
                        btn.setTextSize(7);
                    }

                    btn.setTextColor(getColor(R.color.black));
                    // A click opens the module whose label this button shows. Clicks arrive here
                    // through the shared touch listener's performClick.
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goToModule(texto);
                        }
                    });
                    // setHeight and setWidth fix the size in pixels before the button is added to
                    // its row.
                    btn.setHeight(height);
                    btn.setWidth(width);
                    // With parentListener attached, a swipe that starts on this button still turns
                    // the page.
                    btn.setOnTouchListener(parentListener);
                    // The icon, top padding, background and row params are applied in a runnable
                    // queued with View.post, which runs later on the main thread after the button
                    // has been added below.
                    btn.post(new Runnable() {
                        @Override
                        public void run() {
                            // The icon is drawn above the label. getDrawableForText also sets
                            // store flags for the chat and scancard labels as a side effect.
                            btn.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableForText(texto), null, null);
                            // Sets 35 px of top padding and none on the sides or bottom, replacing
                            // the theme's button padding.
                            btn.setPadding(0,35,0,0);
                            // All buttons in this layout share the single gd drawable instance
                            // built in onCreate.
                            btn.setBackground(gd);
                            btn.setLayoutParams(rowParams);
                        }
                    });
                    // Indexes 0-2 fill the first row of page 1.
                    page1Row1.addView(btn);
                }else{
                    // Indexes 3-5 go to the second row of page 1.
                    if(i < 6){
                        final Button btn = new Button(this);
                        btn.setText(textos.get(i));
                        if (texto.length() < 14){
                            btn.setTextSize(10);
                        }else{
                            btn.setTextSize(7);
                        }
                        btn.setTextColor(getColor(R.color.black));
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                goToModule(texto);
                            }
                        });
                        btn.setHeight(height);
                        btn.setWidth(width);
                        btn.setOnTouchListener(parentListener);
                        btn.post(new Runnable() {
                            @Override
                            public void run() {
                                btn.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableForText(texto), null, null);
                                btn.setPadding(0,35,0,0);
                                btn.setBackground(gd);
                                btn.setLayoutParams(rowParams);
                            }
                        });
                        page1Row2.addView(btn);
                    }else{
                        // Indexes 6 and 7 take the last row's first two cells. Index 8 arrives
                        // when only the ninth cell remains, and that cell goes to the "more"
                        // button.
                        if(i != 8){
                            final Button btn = new Button(this);
                            btn.setText(textos.get(i));
                            if (texto.length() < 14){
                                btn.setTextSize(10);
                            }else{
                                btn.setTextSize(7);
                            }
                            btn.setTextColor(getColor(R.color.black));
                            btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    goToModule(texto);
                                }
                            });
                            btn.setHeight(height);
                            btn.setWidth(width);
                            btn.setOnTouchListener(parentListener);
                            btn.post(new Runnable() {
                                @Override
                                public void run() {
                                    btn.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableForText(texto), null, null);
                                    btn.setPadding(0,35,0,0);
                                    btn.setBackground(gd);
                                    btn.setLayoutParams(rowParams);
                                }
                            });
                            page1Row3.addView(btn);
                        }else{
                            // The "more" button takes the last cell of page 1 whenever there are
                            // at least nine labels. Its label comes from a string resource and
                            // keeps a fixed 10 sp size.
                            final Button moreBtn = new Button(this);
                            moreBtn.setText(getString(R.string.more));
                            moreBtn.setTextSize(10);
                            moreBtn.setTextColor(getColor(R.color.black));
                            moreBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Taps are ignored while an earlier flip is still inside its
                                    // 500 ms cooldown.
                                    if(!buttonClicked) {
                                        buttonClicked = true;
                                        // This handler adds one to pageIndex without checking
                                        // totalPages.
                                        pageIndex++;
                                        vFlipper.setInAnimation(EventActivity.this, R.anim.transition_in_left);
                                        vFlipper.setOutAnimation(EventActivity.this, R.anim.transition_out_left);
                                        vFlipper.showNext();
                                    }
                                }
                            });
                            moreBtn.setHeight(height);
                            moreBtn.setWidth(width);
                            moreBtn.setOnTouchListener(parentListener);
                            moreBtn.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Shows the forward icon, tinted with the store's background
                                    // color in onCreate and onResume, instead of a module icon.
                                    moreBtn.setCompoundDrawablesWithIntrinsicBounds(null, getDrawable(R.drawable.adelante), null, null);
                                    moreBtn.setPadding(0,35,0,0);
                                    moreBtn.setBackground(gd);
                                    moreBtn.setLayoutParams(rowParams);
                                }
                            });
                            page1Row3.addView(moreBtn);

                            // The "less" button fills page2Row1's first cell, so it opens page 2
                            // and index 8's own button follows it.
                            final Button lessBtn = new Button(this);
                            lessBtn.setText(getString(R.string.less));
                            lessBtn.setTextSize(10);
                            lessBtn.setTextColor(getColor(R.color.black));
                            lessBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(!buttonClicked) {
                                        buttonClicked = true;
                                        // Subtracts one without a lower-bound check; the button
                                        // appears only on pages after the first.
                                        pageIndex--;
                                        vFlipper.setInAnimation(EventActivity.this, R.anim.transition_in_right);
                                        vFlipper.setOutAnimation(EventActivity.this, R.anim.transition_out_right);
                                        vFlipper.showPrevious();
                                    }
                                }
                            });
                            lessBtn.setHeight(height);
                            lessBtn.setWidth(width);
                            lessBtn.setOnTouchListener(parentListener);
                            lessBtn.post(new Runnable() {
                                @Override
                                public void run() {
                                    lessBtn.setCompoundDrawablesWithIntrinsicBounds(null, getDrawable(R.drawable.atras), null, null);
                                    lessBtn.setPadding(0,35,0,0);
                                    lessBtn.setBackground(gd);
                                    lessBtn.setLayoutParams(rowParams);
                                }
                            });
                            page2Row1.addView(lessBtn);

                            // Index 8 sits after "less", so page 2's first row reads less, 8, 9.
                            final Button btn = new Button(this);
                            btn.setText(textos.get(i));
                            if (texto.length() < 14){
                                btn.setTextSize(10);
                            }else{
                                btn.setTextSize(7);
                            }
                            btn.setTextColor(getColor(R.color.black));
                            btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    goToModule(texto);
                                }
                            });
                            btn.setHeight(height);
                            btn.setWidth(width);
                            btn.setOnTouchListener(parentListener);
                            btn.post(new Runnable() {
                                @Override
                                public void run() {
                                    btn.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableForText(texto), null, null);
                                    btn.setPadding(0,35,0,0);
                                    btn.setBackground(gd);
                                    btn.setLayoutParams(rowParams);
                                }
                            });
                            page2Row1.addView(btn);
                        }
                    }
                }
            }else{
                // Reaching index 9 means a second page is needed. Both assignments repeat on every
                // later pass and are overwritten once index 13 is reached.
                dosTablas = true;
                totalPages = 2;
                // Index 9 completes page2Row1 after "less" and index 8.
                if(i < 10){
                    final Button btn = new Button(this);
                    btn.setText(textos.get(i));
                    if (texto.length() < 14){
                        btn.setTextSize(10);
                    }else{
                        btn.setTextSize(7);
                    }

                    btn.setTextColor(getColor(R.color.black));
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goToModule(texto);
                        }
                    });
                    btn.setHeight(height);
                    btn.setWidth(width);
                    btn.setOnTouchListener(parentListener);
                    btn.post(new Runnable() {
                        @Override
                        public void run() {
                            btn.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableForText(texto), null, null);
                            btn.setPadding(0,35,0,0);
                            btn.setBackground(gd);
                            btn.setLayoutParams(rowParams);
                        }
                    });
                    page2Row1.addView(btn);
                }else if(i < 13){
                    Button btn = new Button(this);
                    btn.setText(textos.get(i));
                    if (texto.length() < 14){
                        btn.setTextSize(10);
                    }else{
                        btn.setTextSize(7);
                    }
                    btn.setTextColor(getColor(R.color.black));
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goToModule(texto);
                        }
                    });
                    btn.setHeight(height);
                    btn.setWidth(width);
                    btn.setOnTouchListener(parentListener);
                    btn.post(new Runnable() {
                        @Override
                        public void run() {
                            btn.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableForText(texto), null, null);
                            btn.setPadding(0,35,0,0);
                            btn.setBackground(gd);
                            btn.setLayoutParams(rowParams);
                        }
                    });
                    page2Row2.addView(btn);
                }else{
                    // From index 13 on, a third page is needed.
                    tresTablas = true;
                    totalPages = 3;
                    // Index 15 would be the ninth cell of page 2, so that cell becomes "more" and
                    // the label moves to page 3 behind a "less" button.
                    if(i == 15){
                        final Button moreBtn = new Button(this);
                        moreBtn.setText(getString(R.string.more));
                        moreBtn.setTextSize(10);
                        moreBtn.setTextColor(getColor(R.color.black));
                        moreBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(!buttonClicked){
                                    buttonClicked = true;
                                    pageIndex++;
                                    vFlipper.setInAnimation(EventActivity.this, R.anim.transition_in_left);
                                    vFlipper.setOutAnimation(EventActivity.this, R.anim.transition_out_left);
                                    vFlipper.showNext();
                                }
                            }
                        });
                        moreBtn.setHeight(height);
                        moreBtn.setWidth(width);
                        moreBtn.setOnTouchListener(parentListener);
                        moreBtn.post(new Runnable() {
                            @Override
                            public void run() {
                                moreBtn.setCompoundDrawablesWithIntrinsicBounds(null, getDrawable(R.drawable.adelante), null, null);
                                moreBtn.setPadding(0,35,0,0);
                                moreBtn.setBackground(gd);
                                moreBtn.setLayoutParams(rowParams);
                            }
                        });
                        page2Row3.addView(moreBtn);

                        // The "less" button opens page 3 in page3Row1's first cell.
                        final Button lessBtn = new Button(this);
                        lessBtn.setText(getString(R.string.less));
                        lessBtn.setTextSize(10);
                        lessBtn.setTextColor(getColor(R.color.black));
                        lessBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(!buttonClicked) {
                                    buttonClicked = true;
                                    pageIndex--;
                                    vFlipper.setInAnimation(EventActivity.this, R.anim.transition_in_right);
                                    vFlipper.setOutAnimation(EventActivity.this, R.anim.transition_out_right);
                                    vFlipper.showPrevious();
                                }
                            }
                        });

                        lessBtn.setHeight(height);
                        lessBtn.setWidth(width);
                        lessBtn.setOnTouchListener(parentListener);
                        lessBtn.post(new Runnable() {
                            @Override
                            public void run() {
                                lessBtn.setCompoundDrawablesWithIntrinsicBounds(null, getDrawable(R.drawable.atras), null, null);
                                lessBtn.setPadding(0,35,0,0);
                                lessBtn.setBackground(gd);
                                lessBtn.setLayoutParams(rowParams);
                            }
                        });
                        page3Row1.addView(lessBtn);

                        // Index 15's own button takes the second cell of page 3.
                        Button btn = new Button(this);
                        btn.setText(textos.get(i));
                        if (texto.length() < 14){
                            btn.setTextSize(10);
                        }else{
                            btn.setTextSize(7);
                        }
                        btn.setTextColor(getColor(R.color.black));
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                goToModule(texto);
                            }
                        });
                        btn.setHeight(height);
                        btn.setWidth(width);
                        btn.setOnTouchListener(parentListener);
                        btn.post(new Runnable() {
                            @Override
                            public void run() {
                                btn.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableForText(texto), null, null);
                                btn.setPadding(0,35,0,0);
                                btn.setBackground(gd);
                                btn.setLayoutParams(rowParams);
                            }
                        });
                        page3Row1.addView(btn);
                    }else{
                        // Indexes 13 and 14 take the last row of page 2, before "more".
                        if(i < 15){
                            Button btn = new Button(this);
                            btn.setText(textos.get(i));
                            if (texto.length() < 14){
                                btn.setTextSize(10);
                            }else{
                                btn.setTextSize(7);
                            }
                            btn.setTextColor(getColor(R.color.black));
                            btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    goToModule(texto);
                                }
                            });
                            btn.setHeight(height);
                            btn.setWidth(width);
                            btn.setOnTouchListener(parentListener);
                            btn.post(new Runnable() {
                                @Override
                                public void run() {
                                    btn.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableForText(texto), null, null);
                                    btn.setPadding(0,35,0,0);
                                    btn.setBackground(gd);
                                    btn.setLayoutParams(rowParams);
                                }
                            });
                            page2Row3.addView(btn);
                        }else{
                            // Index 16 completes the first row of page 3.
                            if(i < 17){
                                Button btn = new Button(this);
                                btn.setText(textos.get(i));
                                if (texto.length() < 14){
                                    btn.setTextSize(10);
                                }else{
                                    btn.setTextSize(7);
                                }
                                btn.setTextColor(getColor(R.color.black));
                                btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        goToModule(texto);
                                    }
                                });
                                btn.setHeight(height);
                                btn.setWidth(width);
                                btn.setOnTouchListener(parentListener);
                                btn.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        btn.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableForText(texto), null, null);
                                        btn.setPadding(0,35,0,0);
                                        btn.setBackground(gd);
                                        btn.setLayoutParams(rowParams);
                                    }
                                });
                                page3Row1.addView(btn);
                            }else{
                                // Indexes 17-19 fill the middle row of page 3.
                                if(i < 20){
                                    final Button btn = new Button(this);
                                    btn.setText(textos.get(i));
                                    if (texto.length() < 14){
                                        btn.setTextSize(10);
                                    }else{
                                        btn.setTextSize(7);
                                    }
                                    btn.setTextColor(getColor(R.color.black));
                                    btn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            goToModule(texto);
                                        }
                                    });
                                    btn.setHeight(height);
                                    btn.setWidth(width);
                                    btn.setOnTouchListener(parentListener);
                                    btn.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            btn.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableForText(texto), null, null);
                                            btn.setPadding(0,35,0,0);
                                            btn.setBackground(gd);
                                            btn.setLayoutParams(rowParams);
                                        }
                                    });
                                    page3Row2.addView(btn);
                                }else{
                                    // Indexes 20 and 21 start the last row of page 3.
                                    if(i < 22){
                                        final Button btn = new Button(this);
                                        btn.setText(textos.get(i));
                                        if (texto.length() < 14){
                                            btn.setTextSize(10);
                                        }else{
                                            btn.setTextSize(7);
                                        }
                                        btn.setTextColor(getColor(R.color.black));
                                        btn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                goToModule(texto);
                                            }
                                        });
                                        btn.setHeight(height);
                                        btn.setWidth(width);
                                        btn.setOnTouchListener(parentListener);
                                        btn.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                btn.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableForText(texto), null, null);
                                                btn.setPadding(0,35,0,0);
                                                btn.setBackground(gd);
                                                btn.setLayoutParams(rowParams);
                                            }
                                        });
                                        page3Row3.addView(btn);

                                        // After index 21, the ninth cell of page 3 becomes "more".
                                        if (i == 21){
                                            final Button moreBtn = new Button(this);
                                            moreBtn.setText(getString(R.string.more));
                                            moreBtn.setTextSize(10);
                                            moreBtn.setTextColor(getColor(R.color.black));
                                            moreBtn.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    if(buttonClicked == false){
                                                        buttonClicked = true;
                                                        pageIndex++;
                                                        vFlipper.setInAnimation(EventActivity.this, R.anim.transition_in_left);
                                                        vFlipper.setOutAnimation(EventActivity.this, R.anim.transition_out_left);
                                                        vFlipper.showNext();
                                                    }
                                                }
                                            });
                                            moreBtn.setHeight(height);
                                            moreBtn.setWidth(width);
                                            moreBtn.setOnTouchListener(parentListener);
                                            moreBtn.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    moreBtn.setCompoundDrawablesWithIntrinsicBounds(null, getDrawable(R.drawable.adelante), null, null);
                                                    moreBtn.setPadding(0,35,0,0);
                                                    moreBtn.setBackground(gd);
                                                    moreBtn.setLayoutParams(rowParams);
                                                }
                                            });
                                            page3Row3.addView(moreBtn);
                                        }
                                    }else{
                                        // Index 22 moves to page 4 behind a "less" button, the
                                        // same way indexes 8 and 15 moved on earlier pages.
                                        if(i == 22){
                                            final Button lessBtn = new Button(this);
                                            lessBtn.setText(getString(R.string.less));
                                            lessBtn.setTextSize(10);
                                            lessBtn.setTextColor(getColor(R.color.black));
                                            lessBtn.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    if (buttonClicked == false) {
                                                        buttonClicked = true;
                                                        pageIndex--;
                                                        vFlipper.setInAnimation(EventActivity.this, R.anim.transition_in_right);
                                                        vFlipper.setOutAnimation(EventActivity.this, R.anim.transition_out_right);
                                                        vFlipper.showPrevious();
                                                    }
                                                }
                                            });
                                            lessBtn.setHeight(height);
                                            lessBtn.setWidth(width);
                                            lessBtn.setOnTouchListener(parentListener);
                                            lessBtn.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    lessBtn.setCompoundDrawablesWithIntrinsicBounds(null, getDrawable(R.drawable.atras), null, null);
                                                    lessBtn.setPadding(0,35,0,0);
                                                    lessBtn.setBackground(gd);
                                                    lessBtn.setLayoutParams(rowParams);
                                                }
                                            });
                                            page4Row1.addView(lessBtn);

                                            // Index 22's own button, the second cell of page4Row1.
                                            Button btn = new Button(this);
                                            btn.setText(textos.get(i));
                                            if (texto.length() < 14){
                                                btn.setTextSize(10);
                                            }else{
                                                btn.setTextSize(7);
                                            }
                                            btn.setTextColor(getColor(R.color.black));
                                            btn.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    goToModule(texto);
                                                }
                                            });
                                            btn.setHeight(height);
                                            btn.setWidth(width);
                                            btn.setOnTouchListener(parentListener);
                                            btn.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    btn.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableForText(texto), null, null);
                                                    btn.setPadding(0,35,0,0);
                                                    btn.setBackground(gd);
                                                    btn.setLayoutParams(rowParams);
                                                }
                                            });
                                            page4Row1.addView(btn);
                                        }else{
                                            // Index 23 completes page4Row1.
                                            if(i < 24){
                                                Button btn = new Button(this);
                                                btn.setText(textos.get(i));
                                                if (texto.length() < 14){
                                                    btn.setTextSize(10);
                                                }else{
                                                    btn.setTextSize(7);
                                                }
                                                btn.setTextColor(getColor(R.color.black));
                                                btn.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        goToModule(texto);
                                                    }
                                                });
                                                btn.setHeight(height);
                                                btn.setWidth(width);
                                                btn.setOnTouchListener(parentListener);
                                                btn.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        btn.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableForText(texto), null, null);
                                                        btn.setPadding(0,35,0,0);
                                                        btn.setBackground(gd);
                                                        btn.setLayoutParams(rowParams);
                                                    }
                                                });
                                                page4Row1.addView(btn);
                                            }else{
                                                // Indexes 24-26 fill the middle row of page 4; the
                                                // lower bound only restates what the earlier
                                                // branches already ensure.
                                                if(i > 23 && i < 27){
                                                    Button btn = new Button(this);

                                                    btn.setText(textos.get(i));
                                                    if (texto.length() < 14){
                                                        btn.setTextSize(10);
                                                    }else{
                                                        btn.setTextSize(7);
                                                    }
                                                    btn.setTextColor(getColor(R.color.black));
                                                    btn.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            goToModule(texto);
                                                        }
                                                    });
                                                    btn.setHeight(height);
                                                    btn.setWidth(width);
                                                    btn.setOnTouchListener(parentListener);
                                                    btn.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            btn.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableForText(texto), null, null);
                                                            btn.setPadding(0,35,0,0);
                                                            btn.setBackground(gd);
                                                            btn.setLayoutParams(rowParams);
                                                        }
                                                    });
                                                    page4Row2.addView(btn);
                                                }else{
                                                    // Index 29 would be the ninth cell of page 4, so that
                                                    // cell becomes "more" and the labels from 29 on go to
                                                    // page 5 behind a "less" button.
                                                    if(i == 29){
                                                        final Button moreBtn = new Button(this);
                                                        moreBtn.setText(getString(R.string.more));
                                                        moreBtn.setTextSize(10);
                                                        moreBtn.setTextColor(getColor(R.color.black));
                                                        moreBtn.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                if(buttonClicked == false){
                                                                    buttonClicked = true;
                                                                    pageIndex++;
                                                                    vFlipper.setInAnimation(EventActivity.this, R.anim.transition_in_left);
                                                                    vFlipper.setOutAnimation(EventActivity.this, R.anim.transition_out_left);
                                                                    vFlipper.showNext();
                                                                }
                                                            }
                                                        });
                                                        moreBtn.setHeight(height);
                                                        moreBtn.setWidth(width);
                                                        moreBtn.setOnTouchListener(parentListener);
                                                        moreBtn.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                moreBtn.setCompoundDrawablesWithIntrinsicBounds(null, getDrawable(R.drawable.adelante), null, null);
                                                                moreBtn.setPadding(0,35,0,0);
                                                                moreBtn.setBackground(gd);
                                                                moreBtn.setLayoutParams(rowParams);
                                                            }
                                                        });
                                                        page4Row3.addView(moreBtn);
                                                        final Button lessBtn = new Button(this);
                                                        lessBtn.setText(getString(R.string.less));
                                                        lessBtn.setTextSize(10);
                                                        lessBtn.setTextColor(getColor(R.color.black));
                                                        lessBtn.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                if (buttonClicked == false) {
                                                                    buttonClicked = true;
                                                                    pageIndex--;
                                                                    vFlipper.setInAnimation(EventActivity.this, R.anim.transition_in_right);
                                                                    vFlipper.setOutAnimation(EventActivity.this, R.anim.transition_out_right);
                                                                    vFlipper.showPrevious();
                                                                }
                                                            }
                                                        });
                                                        lessBtn.setHeight(height);
                                                        lessBtn.setWidth(width);
                                                        lessBtn.setOnTouchListener(parentListener);
                                                        lessBtn.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                lessBtn.setCompoundDrawablesWithIntrinsicBounds(null, getDrawable(R.drawable.atras), null, null);
                                                                lessBtn.setPadding(0,35,0,0);
                                                                lessBtn.setBackground(gd);
                                                                lessBtn.setLayoutParams(rowParams);
                                                            }
                                                        });
                                                        page5Row1.addView(lessBtn);
                                                    }
                                                    Button btn = new Button(this);
                                                    btn.setText(textos.get(i));
                                                    if (texto.length() < 14){
                                                        btn.setTextSize(10);
                                                    }else{
                                                        btn.setTextSize(7);
                                                    }
                                                    btn.setTextColor(getColor(R.color.black));
                                                    btn.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            goToModule(texto);
                                                        }
                                                    });
                                                    btn.setHeight(height);
                                                    btn.setWidth(width);
                                                    btn.setOnTouchListener(parentListener);
                                                    btn.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            btn.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableForText(texto), null, null);
                                                            btn.setPadding(0,35,0,0);
                                                            btn.setBackground(gd);
                                                            btn.setLayoutParams(rowParams);
                                                        }
                                                    });
                                                    // 27 and 28 end page4Row3; page 5 holds 29 and 30
                                                    // after "less", then three to a row.
                                                    if(i < 29){
                                                        page4Row3.addView(btn);
                                                    }else if(i < 31){
                                                        page5Row1.addView(btn);
                                                    }else if(i < 34){
                                                        page5Row2.addView(btn);
                                                    }else{
                                                        page5Row3.addView(btn);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

            }

        }

        // Tables are added in page order, so flipper child n-1 holds page n.
        vFlipper.addView(table1);
        if(dosTablas){
            vFlipper.addView(table2);
        }
        if(tresTablas){
            vFlipper.addView(table3);
        }
        // When the caller preset cuatroTablas, totalPages is fixed at 4 here, after the loop's own
        // assignments.
        if(cuatroTablas){
            totalPages = 4;
            vFlipper.addView(table4);
        }
        // Likewise the preset cincoTables adds page 5 and fixes totalPages at 5.
        if(cincoTables){
            totalPages = 5;
            vFlipper.addView(table5);
        }
        // The flipper gets the same listener, so swipes over empty cells or the gaps between
        // buttons also turn pages.
        vFlipper.setOnTouchListener(parentListener);
        // The buttons are in place, so the loading spinner is closed.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        // This flip callback is the only place buttonClicked is cleared. It waits 500 ms after
        // each flip, so a quick double tap on more or less turns just one page.
        vFlipper.setOnViewFlipperFlippedListener(new DecentViewFlipper.OnViewFlipperFlippedListener() {
            @Override
            public void onViewFlipperFlipped(View childView, int childPos) {
                // A Handler created without a Looper argument binds to the looper of the thread
                // that reports the flip.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        buttonClicked = false;
                    }
                }, 500);

            }
        });

    }

    /**
     * Model names tested as case-insensitive substrings of the device name after a manufacturer
     * has matched, so a short entry such as a single digit matches any name that contains it.
     */
    private ArrayList<String> getSupportedModels() {
        ArrayList<String> supportedModels = new ArrayList<>();
        supportedModels.add("Zenfone AR");
        supportedModels.add("Zenfone ARES");
        supportedModels.add("Pixel 3a");
        supportedModels.add("Pixel 4");
        supportedModels.add("Mate 20");
        supportedModels.add("Nova 3");
        supportedModels.add("Nova 4");
        supportedModels.add("P20");
        supportedModels.add("P30");
        supportedModels.add("Porsche Design Mate");
        supportedModels.add("Y9 2019");
        supportedModels.add("G7");
        supportedModels.add("G8");
        supportedModels.add("Q6");
        supportedModels.add("Q7");
        supportedModels.add("Q8");
        supportedModels.add("Stylo 5");
        supportedModels.add("moto g7");
        supportedModels.add("moto one");
        supportedModels.add("moto z3");
        supportedModels.add("moto z4");
        supportedModels.add("OnePlus 7");
        supportedModels.add("A8");
        supportedModels.add("A30");
        supportedModels.add("A40");
        supportedModels.add("A50");
        supportedModels.add("Note10");
        supportedModels.add("S7");
        supportedModels.add("S8");
        supportedModels.add("S9");
        supportedModels.add("S10");
        supportedModels.add("ZX3");
        supportedModels.add("5");
        supportedModels.add("Mi 8");
        supportedModels.add("Mi 9");
        supportedModels.add("Redmi K20");
        return supportedModels;
    }

    /**
     * Manufacturer names tested first, as case-insensitive substrings of the device name. A device
     * name that contains none of them is never compared with the model list.
     */
    private ArrayList<String> getSupportedManufacturers() {
        ArrayList<String> supportedManufacturers = new ArrayList<>();
        supportedManufacturers.add("Asus");
        supportedManufacturers.add("Google");
        supportedManufacturers.add("Huawei");
        supportedManufacturers.add("LG");
        supportedManufacturers.add("Motorola");
        supportedManufacturers.add("OnePlus");
        supportedManufacturers.add("Samsung");
        supportedManufacturers.add("Sony");
        supportedManufacturers.add("Xiaomi");
        return supportedManufacturers;
    }

    /**
     * Puts a Locale built from the bare language code, for example "pt" with no country, into the
     * configuration of this activity's Resources and pushes it back with updateConfiguration.
     * Later resource lookups through these Resources then use the new language.
     */
    public void setLocale(String languageToLoad){
        Locale locale = new Locale(languageToLoad);
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration conf = resources.getConfiguration();
        conf.locale = locale;
        resources.updateConfiguration(conf, dm);
    }

    /**
     * Loads the event logo with Picasso once getModulesFromJSON has stored its URL. Nothing is
     * loaded when the URL is missing.
     */
    private void drawLogo() {
        if(almacen.getUrlLogo() != null){
            // org.json's getString turns a JSON null into the text "null", so that literal is
            // treated the same as a missing logo.
            if(!almacen.getUrlLogo().equalsIgnoreCase("null")){
                Uri uri = Uri.parse(almacen.getUrlLogo());
                Picasso.get().load(uri).into(logo);
            }
        }
    }

    /**
     * Stores the current lang under the key "lang" in the private "prefs" file, the same place
     * getLang reads on the next start. apply() writes in the background.
     */
    private void saveLang() {
        if(prefs == null){
            prefs = getSharedPreferences("prefs", MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("lang", lang);
        editor.apply();
    }

    /**
     * Returns the saved language code or, when none is saved, the language of the application's
     * current configuration, for example "es" on a device set to Spanish. onCreate passes the
     * result to setLocale.
     */
    private String getLang() {
        String languagedeff = getApplicationContext().getResources().getConfiguration().locale.getLanguage();
        if(prefs == null){
            prefs = getSharedPreferences("prefs", MODE_PRIVATE);
        }
        String lang = prefs.getString("lang", languagedeff);
        return lang;
    }

    /**
     * Builds a non-cancelable language picker whose OK and cancel buttons use the event color. OK
     * maps the checked radio button to a language code, saves it, updates the store and Utils,
     * then finishes and restarts this activity with the same intent, so the event is looked up
     * again and the screen reloads in the new language.
     */
    private void ShowLanguageDialog() {
        customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside taps do not close it; only the two buttons do.
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.language_dialog_layout);
        Button okButton = customDialog.findViewById(R.id.okbutton);
        // Reads the event stored in onCreate. Color.parseColor throws if the event color string is
        // malformed.
        okButton.setBackgroundColor(Color.parseColor(almacen.getEvento().getColor()));
        okButton.setTextColor(getColor(R.color.black));
        Button cancelButton = customDialog.findViewById(R.id.cancelbutton);
        cancelButton.setTextColor(getColor(R.color.black));
        cancelButton.setBackgroundColor(Color.parseColor(almacen.getEvento().getColor()));
        final RadioGroup languages = customDialog.findViewById(R.id.languagerg);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
                // If no radio button is checked, no branch matches and the current lang is saved
                // again unchanged.
                if(languages.getCheckedRadioButtonId() == R.id.radio_en){
                    lang = "en";
                }else if(languages.getCheckedRadioButtonId() == R.id.radio_es){
                    lang = "es";
                }else if(languages.getCheckedRadioButtonId() == R.id.radio_pt){
                    lang = "pt";
                }else if(languages.getCheckedRadioButtonId() == R.id.radio_ru){
                    lang = "ru";
                }else if(languages.getCheckedRadioButtonId() == R.id.radio_ch){
                    // Radio ids and codes differ in places: radio_ch maps to "zh" and radio_tk
                    // maps to "tr".
                    lang = "zh";
                }else if(languages.getCheckedRadioButtonId() == R.id.radio_ko){
                    lang = "ko";
                }else if(languages.getCheckedRadioButtonId() == R.id.radio_tk){
                    lang = "tr";
                }
                // Saved before the restart so getLang picks the new code up in the next onCreate.
                saveLang();
                almacen.setChosenLang(lang);
                Utils.changeLang(lang, EventActivity.this);
                // Calling finish and then startActivity(getIntent()) recreates the screen from
                // scratch with the same extras. The new instance reads the saved language.
                finish();
                startActivity(getIntent());
            }
        });

        // Cancel only closes the dialog; lang and the saved preference stay as they were.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });

        customDialog.show();
    }

    /**
     * Parses the event response. It expects an object whose "data" holds social link strings,
     * "logo", "color", "bgColor" and a "modules" array of objects with "name", "active" and
     * "order". Values go into the store in reading order. A JSONException stops parsing and
     * returns the modules read so far, possibly none, and fields after the failing key are not
     * stored. Because it is called on the worker thread, it posts a drawer recolor with the
     * store's color in every case.
     */
    private ArrayList<Module> getModulesFromJSON(String json) {
        JSONObject respuesta;
        ArrayList<Module> modulos = new ArrayList<>();
        try {
            respuesta = new JSONObject(json);
            // getJSONObject and getString throw when a key is missing, so every listed key must be
            // present for parsing to continue.
            JSONObject data = respuesta.getJSONObject("data");
            String socialTwitter = data.getString("socialTwitter");
            String socialFB = data.getString("socialFacebook");
            String socialInstagram = data.getString("socialInstagram");
            String socialLinkedin = data.getString("socialLinkedin");
            String socialYoutube = data.getString("socialYoutube");
            String urlLogo = data.getString("logo");
            // Stored one by one, so a failure on a later key leaves the earlier values in the
            // store.
            almacen.setTwitterUrl(socialTwitter);
            almacen.setFacebookUrl(socialFB);
            almacen.setInstagramUrl(socialInstagram);
            // These two colors are what menuRl, closeSession and the back and forward icon tints
            // read from now on.
            almacen.setColor(data.getString("color"));
            almacen.setBgColor(data.getString("bgColor"));
            almacen.setUrlLogo(urlLogo);
            almacen.setLinkedinUrl(socialLinkedin);
            almacen.setYoutubeUrl(socialYoutube);
            // Each array entry becomes one Module. Entries keep the server's order here;
            // generateArray sorts them later.
            JSONArray modulesJSON = data.getJSONArray("modules");
            for(int i = 0; i < modulesJSON.length(); i++){
                Module module = new Module();
                JSONObject moduleJSON = modulesJSON.getJSONObject(i);
                module.setName(moduleJSON.getString("name"));
                // getBoolean accepts true or false, or those words as strings; any other value
                // throws and ends the loop.
                module.setActive(moduleJSON.getBoolean("active"));
                module.setOrder(moduleJSON.getInt("order"));
                modulos.add(module);

            }
        } catch (JSONException e) {
            // Parse errors are only printed, and the caller receives whatever list was built so
            // far.
            e.printStackTrace();
        }
        // Runs after parsing even when it failed. It reads almacen.getColor, which holds this
        // event's color only if parsing got that far.
        EventActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                menuRl.setBackgroundColor(Color.parseColor(almacen.getColor()));
                closeSession.setBackgroundColor(Color.parseColor(almacen.getColor()));
                closeSession.setTextColor(getColor(R.color.black));
            }
        });
        return modulos;
    }

    /**
     * Fetches the logged-in user for this event with the same header scheme as the module request.
     * On success it stores the user, may start location updates, and fills the drawer header with
     * name, email and avatar. A failing status shows a login prompt for an expired session and a
     * closing alert otherwise.
     */
    private void ObtenerDatosUsuario(int idEvento, String token) {
        OkHttpClient client = new OkHttpClient();
        HttpUrl myUrl = HttpUrl.parse(getString(R.string.userinfourl));
        myUrl = myUrl.newBuilder().build();
        String userinfourl = myUrl.toString();
        // idEvento and token are passed in by the module callback rather than read again from
        // fields.
        Request req = new Request.Builder()
                .addHeader("eid", String.valueOf(idEvento))
                .addHeader("token", token)
                .addHeader("operatingsystem", "Android")
                .addHeader("mobilemodel", Utils.getDeviceName())
                .addHeader("mobileversion", String.valueOf(Utils.getAndroidVersion()))
                .url(userinfourl)
                .build();
        // Callbacks again arrive on an OkHttp worker thread, so every view change below is posted
        // to the main thread.
        client.newCall(req).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                EventActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), EventActivity.this, EventActivity.this);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Non-2xx statuses go to the else branch below.
                if (response.isSuccessful()) {
                    String resp = response.body().string();
                    // saveUserName stores the user in the store only when every field parses, and
                    // returns it either way, possibly half filled.
                    final User usuario = saveUserName(resp);
                    // Users with role 1 or 6 are tracked. The role is read back through
                    // almacen.getCurrentUser().
                    if (almacen.getCurrentUser().getRole() == 1 || almacen.getCurrentUser().getRole() == 6) {
                        // High accuracy, with both the interval and the fastest interval at 300000
                        // ms, asks for one fix every five minutes and no more often.
                        LocationRequest request = new LocationRequest()
                                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                                .setInterval(300000)
                                .setFastestInterval(300000);
                        // 3000 ms is passed as the fall-back-to-last-location time of the
                        // EasyLocation request.
                        final EasyLocationRequest easyLocationRequest = new EasyLocationRequestBuilder()
                                .setLocationRequest(request)
                                .setFallBackToLastLocationTime(3000)
                                .build();
                        // requestLocationUpdates is called on the main thread; fixes then arrive
                        // in onLocationReceived.
                        EventActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                requestLocationUpdates(easyLocationRequest);
                            }
                        });
                    }
                    // Name and email come from the returned User; any field that failed to parse
                    // is still unset on it.
                    EventActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            user.setText(usuario.getFullUserName());
                            email.setText(usuario.getEmail());
                            user.setTextColor(getColor(R.color.black));
                            email.setTextColor(getColor(R.color.black));
                        }
                    });
                        // A missing image URL and the text "null" that org.json produces for a
                        // JSON null both fall through to the letter avatar.
                        if(usuario.getImageUrl() != null && !usuario.getImageUrl().equals("null")){
                            EventActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Uri uri = Uri.parse(usuario.getImageUrl());
                                    // Glide loads the picture, and CircleCrop cuts it to a circle
                                    // before it is set on the header image.
                                    Glide.with(EventActivity.this)
                                            .load(uri)
                                            .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                                            .into(imagen);
                                }
                            });
                        }else{
                            try{
                                // The avatar letter is the first character of the full name,
                                // upper-cased: a name starting with "j" gives "J".
                                String inicial = usuario.getFullUserName().substring(0, Math.min(1, usuario.getFullUserName().length())).toUpperCase();
                                // The letter is drawn on a round TextDrawable filled with the
                                // store's background color.
                                final TextDrawable drawable = TextDrawable.builder()
                                        .buildRound(inicial, Color.parseColor(almacen.getBgColor()));
                                EventActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        imagen.setImageDrawable(drawable);

                                    }
                                });
                            }catch (NullPointerException e){
                                // A NullPointerException here, for example from a full name that
                                // never parsed, ends the screen with a toast instead of leaving an
                                // empty header.
                                EventActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(EventActivity.this, getString(R.string.nouser), Toast.LENGTH_LONG).show();
                                        finish();
                                    }
                                });
                            }
                        }


                } else {
                    // As with the module request, the body text decides between a login prompt and
                    // a generic error alert.
                    String errorText = response.body().string();
                    if (errorText.equals(getString(R.string.sessionexpired))) {
                        EventActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogLogin(EventActivity.this, EventActivity.this);
                            }
                        });
                    } else {
                        EventActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), EventActivity.this, EventActivity.this);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Reads the first element of the response's "data" array into a new User. The store is updated
     * only when every field parses, because setUser is the last statement in the try block. On a
     * JSONException the partly filled User is still returned, and an empty "data" array makes
     * getJSONObject(0) throw and leaves the User empty.
     */
    private User saveUserName(String respuesta) {
        JSONObject response;
        User user = new User();
        try {
            response = new JSONObject(respuesta);
            JSONArray dataArray = response.getJSONArray("data");
            // Only the first element is read; any further entries are ignored.
            JSONObject json = dataArray.getJSONObject(0);
            user.setUserId(json.getInt("uid"));
            user.setUserName(json.getString("username"));
            user.setFullUserName(json.getString("fullname"));
            user.setRole(json.getInt("role"));
            user.setStatus(json.getBoolean("status"));
            user.setEmail(json.getString("email"));
            user.setImageUrl(json.getString("image"));
            user.setQr(json.getString("qr"));
            user.setShare(json.getBoolean("share"));
            almacen.setUser(user);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The result is never null; callers get at least an empty User.
        return user;
    }

    /**
     * Builds the button labels: it sorts arrayModules in place by Module's natural order, skips
     * inactive modules and converts each remaining name with getTextoBoton. A name that
     * getTextoBoton does not know still adds an empty string, so the list length always equals the
     * number of active modules.
     */
    private ArrayList<String> generateArray() {
        ArrayList<String> textos = new ArrayList<>();
        // Sorting changes the field itself, so later reads of arrayModules see the sorted order.
        Collections.sort(arrayModules);
        for (int i = 0; i < arrayModules.size(); i++) {
            if (arrayModules.get(i).isActive()) {
                textos.add(getTextoBoton(arrayModules.get(i).getName()));
            }
        }
        return textos;
    }

    /**
     * Maps a server module name to its localized label by a fixed index into textosBotones:
     * "agenda" gives entry 2 and "video" gives entry 30. Matching is exact and case-sensitive, so
     * "Package" must arrive capitalized and "package" would not match. Unknown names return an
     * empty string.
     */
    private String getTextoBoton(String modulo) {
        String texto = "";
        // A switch on a String compares with equals, so a null name throws a NullPointerException.
        switch (modulo) {
            case "travels":
                texto = textosBotones[0];
                break;
            case "hotel":
                texto = textosBotones[1];
                break;
            case "agenda":
                texto = textosBotones[2];
                break;
            case "speakers":
                texto = textosBotones[3];
                break;
            case "documents":
                texto = textosBotones[4];
                break;
            case "locations":
                texto = textosBotones[5];
                break;
            case "contacts":
                texto = textosBotones[6];
                break;
            case "polls":
                texto = textosBotones[7];
                break;
            case "badge":
                texto = textosBotones[8];
                break;
            case "forum":
                texto = textosBotones[9];
                break;
            case "gallery":
                texto = textosBotones[10];
                break;
            case "chats":
                texto = textosBotones[11];
                break;
            case "wall":
                texto = textosBotones[12];
                break;
            case "attendants":
                texto = textosBotones[13];
                break;
            case "twitter":
                texto = textosBotones[14];
                break;
            case "facebook":
                texto = textosBotones[15];
                break;
            case "instagram":
                texto = textosBotones[16];
                break;
            case "scancard":
                texto = textosBotones[17];
                break;
            case "providers":
                texto = textosBotones[18];
                break;
            // "activity" at index 19 and the four longer "activity ..." names at 26-29 are
            // separate cases, and each full name must match exactly, spaces included.
            case "activity":
                texto = textosBotones[19];
                break;
            case "transfer":
                texto = textosBotones[20];
                break;
            case "news":
                texto = textosBotones[21];
                break;
            case "linkedin":
                texto = textosBotones[22];
                break;
            case "youtube":
                texto = textosBotones[23];
                break;
            case "sponsors":
                texto = textosBotones[24];
                break;
            case "Package":
                texto = textosBotones[25];
                break;
            case "activity gincana":
                texto = textosBotones[26];
                break;
            case "activity questions":
                texto = textosBotones[27];
                break;
            case "activity areality":
                texto = textosBotones[28];
                break;
            case "activity treasure quest":
                texto = textosBotones[29];
                break;
            case "video":
                texto = textosBotones[30];
                break;
            case "parking":
                texto = textosBotones[31];
                break;
            case "presentation":
                texto = textosBotones[32];
                break;
            case "virtual event":
                texto = textosBotones[33];
                break;
        }
        // Still empty when no case matched.
        return texto;
    }

    /**
     * Shows a spinner dialog built from R.layout.progressdialog and keeps it in dialog so later
     * code can dismiss it.
     */
    private void ShowDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(R.layout.progressdialog);
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Lays out 24 to 30 labels on four pages; the lint suppression covers its setOnTouchListener
     * calls. Up to index 21 it uses the same cell map as GenerateFiveTable: page 1 holds 0-7 and
     * "more", page 2 "less", 8-14 and "more", page 3 "less", 15-21 and "more". Page 4 starts with
     * "less", 22 and 23, then 24-26, with every later index in page4Row3. Example: 26 labels
     * give page 4 as less, 22, 23 / 24, 25. Exactly 23 labels take a separate path that drops
     * the third "more".
     */
    @SuppressLint("ClickableViewAccessibility")
    private void GenerateFourTable(final ArrayList<String> textos) {
        table1 = new TableLayout(this);
        table2 = new TableLayout(this);
        table3 = new TableLayout(this);
        table4 = new TableLayout(this);
        TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
                TableLayout.LayoutParams.MATCH_PARENT);
        final TableRow.LayoutParams rowParams = new TableRow.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT , ActionBar.LayoutParams.WRAP_CONTENT);
        rowParams.setMargins(10, 10, 10, 10);
        table1.setLayoutParams(params);
        table1.setStretchAllColumns(true);
        table2.setLayoutParams(params);
        table2.setStretchAllColumns(true);
        table3.setLayoutParams(params);
        table3.setStretchAllColumns(true);
        table4.setLayoutParams(params);
        table4.setStretchAllColumns(true);
        TableRow page1Row1 = new TableRow(this);
        TableRow page1Row2 = new TableRow(this);
        TableRow page1Row3 = new TableRow(this);
        TableRow page2Row1 = new TableRow(this);
        TableRow page2Row2 = new TableRow(this);
        TableRow page2Row3 = new TableRow(this);
        TableRow page3Row1 = new TableRow(this);
        TableRow page3Row2 = new TableRow(this);
        TableRow page3Row3 = new TableRow(this);
        TableRow page4Row1 = new TableRow(this);
        TableRow page4Row2 = new TableRow(this);
        TableRow page4Row3 = new TableRow(this);
        page1Row1.setLayoutParams(params);
        page1Row2.setLayoutParams(params);
        page1Row3.setLayoutParams(params);
        page2Row1.setLayoutParams(params);
        page2Row2.setLayoutParams(params);
        page2Row3.setLayoutParams(params);
        page3Row1.setLayoutParams(params);
        page3Row2.setLayoutParams(params);
        page3Row3.setLayoutParams(params);
        page4Row1.setLayoutParams(params);
        page4Row2.setLayoutParams(params);
        page4Row3.setLayoutParams(params);

        table1.addView(page1Row1);
        table1.addView(page1Row2);
        table1.addView(page1Row3);
        table2.addView(page2Row1);
        table2.addView(page2Row2);
        table2.addView(page2Row3);
        table3.addView(page3Row1);
        table3.addView(page3Row2);
        table3.addView(page3Row3);
        table4.addView(page4Row1);
        table4.addView(page4Row2);
        table4.addView(page4Row3);

        // Same cell sizing as the other layouts: a third of the flipper's measured size minus 20
        // px.
        int height = vFlipper.getHeight() / 3 - 20;
        int width = (vFlipper.getWidth() / 3) - 20;
        int[] colors = {Color.parseColor(evento.getColor()), Color.parseColor(evento.getBgColor())};
        for (int i = 0; i < textos.size(); i++) {
            final String texto = textos.get(i);
            // Page 1 map: indexes 0-2 in the first row, 3-5 in the second, 6 and 7 in the third,
            // then "more".
            if (i < 9) {
                if (i < 3) {
                    final Button btn = new Button(this);
                    btn.setText(textos.get(i));
                    if (texto.length() < 14){
                        btn.setTextSize(10);
                    }else{
                        btn.setTextSize(7);
                    }

                    btn.setTextColor(getColor(R.color.black));
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goToModule(texto);
                        }
                    });
                    btn.setHeight(height);
                    btn.setWidth(width);
                    btn.setOnTouchListener(parentListener);
                    btn.post(new Runnable() {
                        @Override
                        public void run() {
                            btn.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableForText(texto), null, null);
                            btn.setPadding(0,35,0,0);
                            btn.setBackground(gd);
                            btn.setLayoutParams(rowParams);
                        }
                    });
                    page1Row1.addView(btn);
                }else{
                    if(i < 6){
                        final Button btn = new Button(this);
                        btn.setText(textos.get(i));
                        if (texto.length() < 14){
                            btn.setTextSize(10);
                        }else{
                            btn.setTextSize(7);
                        }
                        btn.setTextColor(getColor(R.color.black));
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                goToModule(texto);
                            }
                        });
                        btn.setHeight(height);
                        btn.setWidth(width);
                        btn.setOnTouchListener(parentListener);
                        btn.post(new Runnable() {
                            @Override
                            public void run() {
                                btn.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableForText(texto), null, null);
                                btn.setPadding(0,35,0,0);
                                btn.setBackground(gd);
                                btn.setLayoutParams(rowParams);
                            }
                        });
                        page1Row2.addView(btn);
                    }else{
                        // Index 8 would be the ninth cell of page 1, so that cell becomes "more"
                        // and the label moves to page 2.
                        if(i != 8){
                            final Button btn = new Button(this);
                            btn.setText(textos.get(i));
                            if (texto.length() < 14){
                                btn.setTextSize(10);
                            }else{
                                btn.setTextSize(7);
                            }
                            btn.setTextColor(getColor(R.color.black));
                            btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    goToModule(texto);
                                }
                            });
                            btn.setHeight(height);
                            btn.setWidth(width);
                            btn.setOnTouchListener(parentListener);
                            btn.post(new Runnable() {
                                @Override
                                public void run() {
                                    btn.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableForText(texto), null, null);
                                    btn.setPadding(0,35,0,0);
                                    btn.setBackground(gd);
                                    btn.setLayoutParams(rowParams);
                                }
                            });
                            page1Row3.addView(btn);
                        }else{
                            final Button moreBtn = new Button(this);
                            moreBtn.setText(getString(R.string.more));
                            moreBtn.setTextSize(10);
                            moreBtn.setTextColor(getColor(R.color.black));
                            moreBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Ignored while the previous flip's 500 ms cooldown is
                                    // running.
                                    if(!buttonClicked) {
                                        buttonClicked = true;
                                        pageIndex++;
                                        vFlipper.setInAnimation(EventActivity.this, R.anim.transition_in_left);
                                        vFlipper.setOutAnimation(EventActivity.this, R.anim.transition_out_left);
                                        vFlipper.showNext();
                                    }
                                }
                            });
                            moreBtn.setHeight(height);
                            moreBtn.setWidth(width);
                            moreBtn.setOnTouchListener(parentListener);
                            moreBtn.post(new Runnable() {
                                @Override
                                public void run() {
                                    moreBtn.setCompoundDrawablesWithIntrinsicBounds(null, getDrawable(R.drawable.adelante), null, null);
                                    moreBtn.setPadding(0,35,0,0);
                                    moreBtn.setBackground(gd);
                                    moreBtn.setLayoutParams(rowParams);
                                }
                            });
                            page1Row3.addView(moreBtn);

                            // "less" fills page2Row1's first cell and so opens page 2.
                            final Button lessBtn = new Button(this);
                            lessBtn.setText(getString(R.string.less));
                            lessBtn.setTextSize(10);
                            lessBtn.setTextColor(getColor(R.color.black));
                            lessBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(!buttonClicked) {
                                        buttonClicked = true;
                                        pageIndex--;
                                        vFlipper.setInAnimation(EventActivity.this, R.anim.transition_in_right);
                                        vFlipper.setOutAnimation(EventActivity.this, R.anim.transition_out_right);
                                        vFlipper.showPrevious();
                                    }
                                }
                            });
                            lessBtn.setHeight(height);
                            lessBtn.setWidth(width);
                            lessBtn.setOnTouchListener(parentListener);
                            lessBtn.post(new Runnable() {
                                @Override
                                public void run() {
                                    lessBtn.setCompoundDrawablesWithIntrinsicBounds(null, getDrawable(R.drawable.atras), null, null);
                                    lessBtn.setPadding(0,35,0,0);
                                    lessBtn.setBackground(gd);
                                    lessBtn.setLayoutParams(rowParams);
                                }
                            });
                            page2Row1.addView(lessBtn);

                            // Index 8's label follows "less" in page2Row1.
                            final Button btn = new Button(this);
                            btn.setText(textos.get(i));
                            if (texto.length() < 14){
                                btn.setTextSize(10);
                            }else{
                                btn.setTextSize(7);
                            }
                            btn.setTextColor(getColor(R.color.black));
                            btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    goToModule(texto);
                                }
                            });
                            btn.setHeight(height);
                            btn.setWidth(width);
                            btn.setOnTouchListener(parentListener);
                            btn.post(new Runnable() {
                                @Override
                                public void run() {
                                    btn.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableForText(texto), null, null);
                                    btn.setPadding(0,35,0,0);
                                    btn.setBackground(gd);
                                    btn.setLayoutParams(rowParams);
                                }
                            });
                            page2Row1.addView(btn);
                        }
                    }
                }
            }else{
                // Index 9 and above need page 2.
                dosTablas = true;
                totalPages = 2;
                // Index 9 closes page2Row1.
                if(i < 10){
                    final Button btn = new Button(this);
                    btn.setText(textos.get(i));
                    if (texto.length() < 14){
                        btn.setTextSize(10);
                    }else{
                        btn.setTextSize(7);
                    }

                    btn.setTextColor(getColor(R.color.black));
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goToModule(texto);
                        }
                    });
                    btn.setHeight(height);
                    btn.setWidth(width);
                    btn.setOnTouchListener(parentListener);
                    btn.post(new Runnable() {
                        @Override
                        public void run() {
                            btn.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableForText(texto), null, null);
                            btn.setPadding(0,35,0,0);
                            btn.setBackground(gd);
                            btn.setLayoutParams(rowParams);
                        }
                    });
                    page2Row1.addView(btn);
                }else if(i < 13){
                    // Indexes 10-12 fill page2Row2.
                    Button btn = new Button(this);
                    btn.setText(textos.get(i));
                    if (texto.length() < 14){
                        btn.setTextSize(10);
                    }else{
                        btn.setTextSize(7);
                    }
                    btn.setTextColor(getColor(R.color.black));
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goToModule(texto);
                        }
                    });
                    btn.setHeight(height);
                    btn.setWidth(width);
                    btn.setOnTouchListener(parentListener);
                    btn.post(new Runnable() {
                        @Override
                        public void run() {
                            btn.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableForText(texto), null, null);
                            btn.setPadding(0,35,0,0);
                            btn.setBackground(gd);
                            btn.setLayoutParams(rowParams);
                        }
                    });
                    page2Row2.addView(btn);
                }else{
                    // Index 13 and above need page 3. totalPages is raised again here and is fixed
                    // at 4 after the loop through the preset flag.
                    tresTablas = true;
                    totalPages = 3;
                    // Index 15 turns the last cell of page 2 into "more" and moves to page 3
                    // behind "less".
                    if(i == 15){
                        final Button moreBtn = new Button(this);
                        moreBtn.setText(getString(R.string.more));
                        moreBtn.setTextSize(10);
                        moreBtn.setTextColor(getColor(R.color.black));
                        moreBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(!buttonClicked){
                                    buttonClicked = true;
                                    pageIndex++;
                                    vFlipper.setInAnimation(EventActivity.this, R.anim.transition_in_left);
                                    vFlipper.setOutAnimation(EventActivity.this, R.anim.transition_out_left);
                                    vFlipper.showNext();
                                }
                            }
                        });
                        moreBtn.setHeight(height);
                        moreBtn.setWidth(width);
                        moreBtn.setOnTouchListener(parentListener);
                        moreBtn.post(new Runnable() {
                            @Override
                            public void run() {
                                moreBtn.setCompoundDrawablesWithIntrinsicBounds(null, getDrawable(R.drawable.adelante), null, null);
                                moreBtn.setPadding(0,35,0,0);
                                moreBtn.setBackground(gd);
                                moreBtn.setLayoutParams(rowParams);
                            }
                        });
                        page2Row3.addView(moreBtn);

                        // "less" opens page 3 in page3Row1.
                        final Button lessBtn = new Button(this);
                        lessBtn.setText(getString(R.string.less));
                        lessBtn.setTextSize(10);
                        lessBtn.setTextColor(getColor(R.color.black));
                        lessBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(!buttonClicked) {
                                    buttonClicked = true;
                                    pageIndex--;
                                    vFlipper.setInAnimation(EventActivity.this, R.anim.transition_in_right);
                                    vFlipper.setOutAnimation(EventActivity.this, R.anim.transition_out_right);
                                    vFlipper.showPrevious();
                                }
                            }
                        });

                        lessBtn.setHeight(height);
                        lessBtn.setWidth(width);
                        lessBtn.setOnTouchListener(parentListener);
                        lessBtn.post(new Runnable() {
                            @Override
                            public void run() {
                                lessBtn.setCompoundDrawablesWithIntrinsicBounds(null, getDrawable(R.drawable.atras), null, null);
                                lessBtn.setPadding(0,35,0,0);
                                lessBtn.setBackground(gd);
                                lessBtn.setLayoutParams(rowParams);
                            }
                        });
                        page3Row1.addView(lessBtn);

                        // Index 15's own button follows "less" in page3Row1.
                        Button btn = new Button(this);
                        btn.setText(textos.get(i));
                        if (texto.length() < 14){
                            btn.setTextSize(10);
                        }else{
                            btn.setTextSize(7);
                        }
                        btn.setTextColor(getColor(R.color.black));
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                goToModule(texto);
                            }
                        });
                        btn.setHeight(height);
                        btn.setWidth(width);
                        btn.setOnTouchListener(parentListener);
                        btn.post(new Runnable() {
                            @Override
                            public void run() {
                                btn.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableForText(texto), null, null);
                                btn.setPadding(0,35,0,0);
                                btn.setBackground(gd);
                                btn.setLayoutParams(rowParams);
                            }
                        });
                        page3Row1.addView(btn);
                    }else{
                        // Indexes 13 and 14 go to page2Row3 before "more".
                        if(i < 15){
                            Button btn = new Button(this);
                            btn.setText(textos.get(i));
                            if (texto.length() < 14){
                                btn.setTextSize(10);
                            }else{
                                btn.setTextSize(7);
                            }
                            btn.setTextColor(getColor(R.color.black));
                            btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    goToModule(texto);
                                }
                            });
                            btn.setHeight(height);
                            btn.setWidth(width);
                            btn.setOnTouchListener(parentListener);
                            btn.post(new Runnable() {
                                @Override
                                public void run() {
                                    btn.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableForText(texto), null, null);
                                    btn.setPadding(0,35,0,0);
                                    btn.setBackground(gd);
                                    btn.setLayoutParams(rowParams);
                                }
                            });
                            page2Row3.addView(btn);
                        }else{
                            // Index 16 completes page3Row1.
                            if(i < 17){
                                Button btn = new Button(this);
                                btn.setText(textos.get(i));
                                if (texto.length() < 14){
                                    btn.setTextSize(10);
                                }else{
                                    btn.setTextSize(7);
                                }
                                btn.setTextColor(getColor(R.color.black));
                                btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        goToModule(texto);
                                    }
                                });
                                btn.setHeight(height);
                                btn.setWidth(width);
                                btn.setOnTouchListener(parentListener);
                                btn.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        btn.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableForText(texto), null, null);
                                        btn.setPadding(0,35,0,0);
                                        btn.setBackground(gd);
                                        btn.setLayoutParams(rowParams);
                                    }
                                });
                                page3Row1.addView(btn);
                            }else{
                                // Indexes 17-19 fill page3Row2.
                                if(i < 20){
                                    final Button btn = new Button(this);
                                    btn.setText(textos.get(i));
                                    if (texto.length() < 14){
                                        btn.setTextSize(10);
                                    }else{
                                        btn.setTextSize(7);
                                    }
                                    btn.setTextColor(getColor(R.color.black));
                                    btn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            goToModule(texto);
                                        }
                                    });
                                    btn.setHeight(height);
                                    btn.setWidth(width);
                                    btn.setOnTouchListener(parentListener);
                                    btn.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            btn.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableForText(texto), null, null);
                                            btn.setPadding(0,35,0,0);
                                            btn.setBackground(gd);
                                            btn.setLayoutParams(rowParams);
                                        }
                                    });
                                    page3Row2.addView(btn);
                                }else{
                                    // Indexes 20 and 21 start page3Row3.
                                    if(i < 22){
                                        final Button btn = new Button(this);
                                        btn.setText(textos.get(i));
                                        if (texto.length() < 14){
                                            btn.setTextSize(10);
                                        }else{
                                            btn.setTextSize(7);
                                        }
                                        btn.setTextColor(getColor(R.color.black));
                                        btn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                goToModule(texto);
                                            }
                                        });
                                        btn.setHeight(height);
                                        btn.setWidth(width);
                                        btn.setOnTouchListener(parentListener);
                                        btn.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                btn.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableForText(texto), null, null);
                                                btn.setPadding(0,35,0,0);
                                                btn.setBackground(gd);
                                                btn.setLayoutParams(rowParams);
                                            }
                                        });
                                        page3Row3.addView(btn);

                                        // The third "more" appears only when the list is not
                                        // exactly 23 long. At 23 labels index 22 takes that cell
                                        // instead, so nothing reaches a fourth page.
                                        if (i == 21 && textos.size() != 23){
                                            final Button moreBtn = new Button(this);
                                            moreBtn.setText(getString(R.string.more));
                                            moreBtn.setTextSize(10);
                                            moreBtn.setTextColor(getColor(R.color.black));
                                            moreBtn.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    if(buttonClicked == false){
                                                        buttonClicked = true;
                                                        pageIndex++;
                                                        vFlipper.setInAnimation(EventActivity.this, R.anim.transition_in_left);
                                                        vFlipper.setOutAnimation(EventActivity.this, R.anim.transition_out_left);
                                                        vFlipper.showNext();
                                                    }
                                                }
                                            });
                                            moreBtn.setHeight(height);
                                            moreBtn.setWidth(width);
                                            moreBtn.setOnTouchListener(parentListener);
                                            moreBtn.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    moreBtn.setCompoundDrawablesWithIntrinsicBounds(null, getDrawable(R.drawable.adelante), null, null);
                                                    moreBtn.setPadding(0,35,0,0);
                                                    moreBtn.setBackground(gd);
                                                    moreBtn.setLayoutParams(rowParams);
                                                }
                                            });
                                            page3Row3.addView(moreBtn);
                                        }
                                    }else{
                                        // Index 22 has two placements depending on the list
                                        // length.
                                        if(i == 22){
                                            // With 23 labels, index 22 becomes the ninth cell of
                                            // page 3.
                                            if(textos.size() == 23){
                                                final Button btn = new Button(this);
                                                btn.setText(textos.get(i));
                                                if (texto.length() < 14){
                                                    btn.setTextSize(10);
                                                }else{
                                                    btn.setTextSize(7);
                                                }
                                                btn.setTextColor(getColor(R.color.black));
                                                btn.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        goToModule(texto);
                                                    }
                                                });
                                                btn.setHeight(height);
                                                btn.setWidth(width);
                                                btn.setOnTouchListener(parentListener);
                                                btn.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        btn.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableForText(texto), null, null);
                                                        btn.setPadding(0,35,0,0);
                                                        btn.setBackground(gd);
                                                        btn.setLayoutParams(rowParams);
                                                    }
                                                });
                                                page3Row3.addView(btn);

                                            }else{
                                                // Otherwise index 22 starts page 4 behind a "less"
                                                // button.
                                                final Button lessBtn = new Button(this);
                                                lessBtn.setText(getString(R.string.less));
                                                lessBtn.setTextSize(10);
                                                lessBtn.setTextColor(getColor(R.color.black));
                                                lessBtn.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        if (buttonClicked == false) {
                                                            buttonClicked = true;
                                                            pageIndex--;
                                                            vFlipper.setInAnimation(EventActivity.this, R.anim.transition_in_right);
                                                            vFlipper.setOutAnimation(EventActivity.this, R.anim.transition_out_right);
                                                            vFlipper.showPrevious();
                                                        }
                                                    }
                                                });
                                                lessBtn.setHeight(height);
                                                lessBtn.setWidth(width);
                                                lessBtn.setOnTouchListener(parentListener);
                                                lessBtn.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        lessBtn.setCompoundDrawablesWithIntrinsicBounds(null, getDrawable(R.drawable.atras), null, null);
                                                        lessBtn.setPadding(0, 35, 0, 0);
                                                        lessBtn.setBackground(gd);
                                                        lessBtn.setLayoutParams(rowParams);
                                                    }
                                                });
                                                page4Row1.addView(lessBtn);

                                                // Index 22's own button, second in page4Row1.
                                                Button btn = new Button(this);
                                                btn.setText(textos.get(i));
                                                if (texto.length() < 14) {
                                                    btn.setTextSize(10);
                                                } else {
                                                    btn.setTextSize(7);
                                                }
                                                btn.setTextColor(getColor(R.color.black));
                                                btn.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        goToModule(texto);
                                                    }
                                                });
                                                btn.setHeight(height);
                                                btn.setWidth(width);
                                                btn.setOnTouchListener(parentListener);
                                                btn.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        btn.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableForText(texto), null, null);
                                                        btn.setPadding(0, 35, 0, 0);
                                                        btn.setBackground(gd);
                                                        btn.setLayoutParams(rowParams);
                                                    }
                                                });
                                                page4Row1.addView(btn);

                                            }
                                        }else{
                                            // Index 23 completes page4Row1.
                                            if(i < 24){
                                                Button btn = new Button(this);
                                                btn.setText(textos.get(i));
                                                if (texto.length() < 14){
                                                    btn.setTextSize(10);
                                                }else{
                                                    btn.setTextSize(7);
                                                }
                                                btn.setTextColor(getColor(R.color.black));
                                                btn.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        goToModule(texto);
                                                    }
                                                });
                                                btn.setHeight(height);
                                                btn.setWidth(width);
                                                btn.setOnTouchListener(parentListener);
                                                btn.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        btn.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableForText(texto), null, null);
                                                        btn.setPadding(0,35,0,0);
                                                        btn.setBackground(gd);
                                                        btn.setLayoutParams(rowParams);
                                                    }
                                                });
                                                page4Row1.addView(btn);
                                            }else{
                                                // Indexes 24-26 fill page4Row2.
                                                if(i < 27){
                                                    Button btn = new Button(this);

                                                    btn.setText(textos.get(i));
                                                    if (texto.length() < 14){
                                                        btn.setTextSize(10);
                                                    }else{
                                                        btn.setTextSize(7);
                                                    }
                                                    btn.setTextColor(getColor(R.color.black));
                                                    btn.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            goToModule(texto);
                                                        }
                                                    });
                                                    btn.setHeight(height);
                                                    btn.setWidth(width);
                                                    btn.setOnTouchListener(parentListener);
                                                    btn.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            btn.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableForText(texto), null, null);
                                                            btn.setPadding(0,35,0,0);
                                                            btn.setBackground(gd);
                                                            btn.setLayoutParams(rowParams);
                                                        }
                                                    });
                                                    page4Row2.addView(btn);
                                                }else{
                                                    // Every index from 27 up, including the last labels
                                                    // of a 30-label list, goes to page4Row3.
                                                    Button btn = new Button(this);
                                                    btn.setText(textos.get(i));
                                                    if (texto.length() < 14){
                                                        btn.setTextSize(10);
                                                    }else{
                                                        btn.setTextSize(7);
                                                    }
                                                    btn.setTextColor(getColor(R.color.black));
                                                    btn.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            goToModule(texto);
                                                        }
                                                    });
                                                    btn.setHeight(height);
                                                    btn.setWidth(width);
                                                    btn.setOnTouchListener(parentListener);
                                                    btn.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            btn.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableForText(texto), null, null);
                                                            btn.setPadding(0,35,0,0);
                                                            btn.setBackground(gd);
                                                            btn.setLayoutParams(rowParams);
                                                        }
                                                    });
                                                    page4Row3.addView(btn);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

            }

        }

        // Pages are added in order; table4 is added only when the caller preset cuatroTablas.
        vFlipper.addView(table1);
        if(dosTablas){
            vFlipper.addView(table2);
        }
        if(tresTablas){
            vFlipper.addView(table3);
        }
        // The caller sets cuatroTablas before calling this method, which fixes the page count at 4
        // here.
        if(cuatroTablas){
            totalPages = 4;
            vFlipper.addView(table4);
        }
        vFlipper.setOnTouchListener(parentListener);
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        // Same flip callback as the other layouts; it replaces any listener set earlier.
        vFlipper.setOnViewFlipperFlippedListener(new DecentViewFlipper.OnViewFlipperFlippedListener() {
            @Override
            public void onViewFlipperFlipped(View childView, int childPos) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        buttonClicked = false;
                    }
                }, 500);
            }
        });
    }

    /**
     * Lays out at most nine labels on a single page with no paging buttons. Indexes 0-2 go to the
     * first row, 3-5 to the second, and every index from 6 on to the third.
     */
    private void GenerateOneTable(final ArrayList<String> textos) {
        // Resets the paging state so the checks after the loop add only table1.
        totalPages = 1;
        dosTablas = false;
        tresTablas = false;
        table1 = new TableLayout(this);
        TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
                TableLayout.LayoutParams.MATCH_PARENT);
        final TableRow.LayoutParams rowParams = new TableRow.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT , ActionBar.LayoutParams.WRAP_CONTENT);
        rowParams.setMargins(10, 10, 10, 10);
        table1.setLayoutParams(params);
        table1.setStretchAllColumns(true);
        TableRow page1Row1 = new TableRow(this);
        TableRow page1Row2 = new TableRow(this);
        TableRow page1Row3 = new TableRow(this);
        page1Row1.setLayoutParams(params);
        page1Row2.setLayoutParams(params);
        page1Row3.setLayoutParams(params);

        table1.addView(page1Row1);
        table1.addView(page1Row2);
        table1.addView(page1Row3);

        // Cell size as in the other layouts: a third of the flipper minus 20 px in each direction.
        int height = vFlipper.getHeight() / 3 - 20;
        int width = (vFlipper.getWidth() / 3) - 20;
        // This layout builds its own gd, a top-left to bottom-right gradient of the event color
        // with itself, which hides the field of the same name. The posted runnables below capture
        // this local one.
        int[] colors = {Color.parseColor(evento.getColor()), Color.parseColor(evento.getColor())};
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TL_BR, colors);
        gd.setCornerRadius(30f);


        for (int i = 0; i < textos.size(); i++) {
            final String texto = textos.get(i);

            // Labels here always get 10 sp, unlike the length-based sizing of the larger layouts.
            if(i < 3){
                final Button btn = new Button(this);
                btn.setText(textos.get(i));
                btn.setTextSize(10);
                btn.setTextColor(getColor(R.color.black));
                btn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) {
                        goToModule(texto);
                    }
                });
                btn.setHeight(height);
                btn.setWidth(width);
                btn.setOnTouchListener(parentListener);
                btn.post(new Runnable() {
                    @Override
                    public void run() {
                        btn.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableForText(texto), null, null);
                        btn.setPadding(0,35,0,0);
                        // Uses the local gd declared above, not the field.
                        btn.setBackground(gd);
                        btn.setLayoutParams(rowParams);
                    }
                });
                page1Row1.addView(btn);
            }else if (i < 6) {
                // Indexes 3-5 go to the second row.
                final Button btn = new Button(this);
                btn.setText(textos.get(i));
                btn.setTextSize(10);
                btn.setTextColor(getColor(R.color.black));
                btn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) {
                        goToModule(texto);
                    }
                });
                btn.setHeight(height);
                btn.setWidth(width);
                btn.setOnTouchListener(parentListener);
                btn.post(new Runnable() {
                    @Override
                    public void run() {
                        btn.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableForText(texto), null, null);
                        btn.setPadding(0,35,0,0);
                        btn.setBackground(gd);
                        btn.setLayoutParams(rowParams);
                    }
                });
                page1Row2.addView(btn);
            } else {
                // Indexes 6 and up go to the third row.
                final Button btn = new Button(this);
                btn.setText(textos.get(i));
                btn.setTextSize(10);
                btn.setTextColor(getColor(R.color.black));
                btn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) {
                        goToModule(texto);
                    }
                });
                btn.setHeight(height);
                btn.setWidth(width);
                btn.setOnTouchListener(parentListener);
                btn.post(new Runnable() {
                    @Override
                    public void run() {
                        btn.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableForText(texto), null, null);
                        btn.setPadding(0,35,0,0);
                        btn.setBackground(gd);
                        btn.setLayoutParams(rowParams);
                    }
                });
                page1Row3.addView(btn);
            }
        }

        // Only table1 is added, since both flags were cleared at the start of this method.
        vFlipper.addView(table1);
        if(dosTablas){
            vFlipper.addView(table2);
        }
        if(tresTablas){
            vFlipper.addView(table3);
        }

        vFlipper.setOnTouchListener(parentListener);
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        vFlipper.setOnViewFlipperFlippedListener(new DecentViewFlipper.OnViewFlipperFlippedListener() {
            @Override
            public void onViewFlipperFlipped(View childView, int childPos) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        buttonClicked = false;
                    }
                }, 500);
            }
        });
    }

    /**
     * Lays out 10 to 23 labels on two or three pages; the lint suppression covers its
     * setOnTouchListener calls. Lists of up to 16 use the first loop: page 1 holds 0-7 and "more",
     * and page 2 holds "less", 8 and 9, then 10-12 and 13-15. Longer lists use the second loop,
     * which also puts "more" at index 15, and page 3 holds "less", 15 and 16, then 17-19, then
     * every index from 20 on. Example: 20 labels give page 3 as less, 15, 16 / 17, 18, 19.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void GenerateTable(final ArrayList<String> arrayBotones) {
        table1 = new TableLayout(this);
        table2 = new TableLayout(this);
        table3 = new TableLayout(this);
        TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
                TableLayout.LayoutParams.MATCH_PARENT);
        final TableRow.LayoutParams rowParams = new TableRow.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT , ActionBar.LayoutParams.WRAP_CONTENT);
        rowParams.setMargins(10, 10, 10, 10);
        table1.setLayoutParams(params);
        table1.setStretchAllColumns(true);
        table2.setLayoutParams(params);
        table2.setStretchAllColumns(true);
        table3.setLayoutParams(params);
        table3.setStretchAllColumns(true);
        TableRow page1Row1 = new TableRow(this);
        TableRow page1Row2 = new TableRow(this);
        TableRow page1Row3 = new TableRow(this);
        TableRow page2Row1 = new TableRow(this);
        TableRow page2Row2 = new TableRow(this);
        TableRow page2Row3 = new TableRow(this);
        TableRow page3Row1 = new TableRow(this);
        TableRow page3Row2 = new TableRow(this);
        TableRow page3Row3 = new TableRow(this);
        page1Row1.setLayoutParams(params);
        page1Row2.setLayoutParams(params);
        page1Row3.setLayoutParams(params);
        page2Row1.setLayoutParams(params);
        page2Row2.setLayoutParams(params);
        page2Row3.setLayoutParams(params);
        page3Row1.setLayoutParams(params);
        page3Row2.setLayoutParams(params);
        page3Row3.setLayoutParams(params);

        table1.addView(page1Row1);
        table1.addView(page1Row2);
        table1.addView(page1Row3);
        table2.addView(page2Row1);
        table2.addView(page2Row2);
        table2.addView(page2Row3);
        table3.addView(page3Row1);
        table3.addView(page3Row2);
        table3.addView(page3Row3);

        // Same cell sizing rule as the other layouts.
        int height = vFlipper.getHeight() / 3 - 20;
        int width = (vFlipper.getWidth() / 3) - 20;
        // A local gd with a top-to-bottom gradient of the event color with itself. The runnables
        // below use it instead of the field.
        int[] colors = {Color.parseColor(evento.getColor()), Color.parseColor(evento.getColor())};
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        gd.setCornerRadius(30f);
        // Up to 16 labels fit on two pages, so this loop has no paging buttons at index 15.
        if(arrayBotones.size() <= 16){
            for (int i = 0; i < arrayBotones.size(); i++) {
                final String texto = arrayBotones.get(i);
                if (i < 9) {
                    if (i < 3) {
                        Button btn = new Button(this);
                        btn.setText(arrayBotones.get(i));
                        // Only the first row sizes text by length, with a 10-character threshold
                        // instead of 14; every other button in this method uses 10 sp.
                        if (texto.length() < 10){
                            btn.setTextSize(10);
                        }else{
                            btn.setTextSize(7);
                        }
                        btn.setTextColor(getColor(R.color.black));
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                goToModule(texto);
                            }
                        });
                        btn.setHeight(height);
                        btn.setWidth(width);
                        btn.setOnTouchListener(parentListener);
                        btn.post(new Runnable() {
                            @Override
                            public void run() {
                                btn.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableForText(texto), null, null);
                                btn.setPadding(0,35,0,0);
                                btn.setBackground(gd);
                                btn.setLayoutParams(rowParams);
                            }
                        });
                        page1Row1.addView(btn);
                    }else{
                        if(i < 6){
                            Button btn = new Button(this);
                            btn.setText(arrayBotones.get(i));
                            // Second row, indexes 3-5.
                            btn.setTextSize(10);
                            btn.setTextColor(getColor(R.color.black));
                            btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    goToModule(texto);
                                }
                            });
                            btn.setHeight(height);
                            btn.setWidth(width);
                            btn.setOnTouchListener(parentListener);
                            btn.post(new Runnable() {
                                @Override
                                public void run() {
                                    btn.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableForText(texto), null, null);
                                    btn.setPadding(0,35,0,0);
                                    btn.setBackground(gd);
                                    btn.setLayoutParams(rowParams);
                                }
                            });
                            page1Row2.addView(btn);
                        }else{
                            // Indexes 6 and 7 go to the third row.
                            if(i != 8){
                                Button btn = new Button(this);
                                btn.setText(arrayBotones.get(i));
                                btn.setTextSize(10);
                                btn.setTextColor(getColor(R.color.black));
                                btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        goToModule(texto);
                                    }
                                });
                                btn.setHeight(height);
                                btn.setWidth(width);
                                btn.setOnTouchListener(parentListener);
                                btn.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        btn.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableForText(texto), null, null);
                                        btn.setPadding(0,35,0,0);
                                        btn.setBackground(gd);
                                        btn.setLayoutParams(rowParams);
                                    }
                                });
                                page1Row3.addView(btn);
                            }else{
                                // Index 8's cell becomes "more". The caller sends at least ten
                                // labels here, so page 2 always has content.
                                final Button moreBtn = new Button(this);
                                moreBtn.setText(getString(R.string.more));
                                moreBtn.setTextSize(10);
                                moreBtn.setTextColor(getColor(R.color.black));
                                moreBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if(!buttonClicked) {
                                            buttonClicked = true;
                                            pageIndex++;
                                            vFlipper.setInAnimation(EventActivity.this, R.anim.transition_in_left);
                                            vFlipper.setOutAnimation(EventActivity.this, R.anim.transition_out_left);
                                            vFlipper.showNext();
                                        }
                                    }
                                });
                                moreBtn.setHeight(height);
                                moreBtn.setWidth(width);
                                moreBtn.setOnTouchListener(parentListener);
                                moreBtn.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        moreBtn.setCompoundDrawablesWithIntrinsicBounds(null, getDrawable(R.drawable.adelante), null, null);
                                        moreBtn.setPadding(0,35,0,0);
                                        moreBtn.setBackground(gd);
                                        moreBtn.setLayoutParams(rowParams);
                                    }
                                });
                                page1Row3.addView(moreBtn);

                                // "less" starts page 2 in page2Row1.
                                final Button lessBtn = new Button(this);
                                lessBtn.setText(getString(R.string.less));
                                lessBtn.setTextSize(10);
                                lessBtn.setTextColor(getColor(R.color.black));
                                lessBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if(!buttonClicked) {
                                            buttonClicked = true;
                                            pageIndex--;
                                            vFlipper.setInAnimation(EventActivity.this, R.anim.transition_in_right);
                                            vFlipper.setOutAnimation(EventActivity.this, R.anim.transition_out_right);
                                            vFlipper.showPrevious();
                                        }
                                    }
                                });
                                lessBtn.setHeight(height);
                                lessBtn.setWidth(width);
                                lessBtn.setOnTouchListener(parentListener);
                                lessBtn.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        lessBtn.setCompoundDrawablesWithIntrinsicBounds(null, getDrawable(R.drawable.atras), null, null);
                                        lessBtn.setPadding(0,35,0,0);
                                        lessBtn.setBackground(gd);
                                        lessBtn.setLayoutParams(rowParams);
                                    }
                                });
                                page2Row1.addView(lessBtn);

                                // Index 8's own button follows "less".
                                Button btn = new Button(this);
                                btn.setText(arrayBotones.get(i));
                                btn.setTextSize(10);
                                btn.setTextColor(getColor(R.color.black));
                                btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        goToModule(texto);
                                    }
                                });
                                btn.setHeight(height);
                                btn.setWidth(width);
                                btn.setOnTouchListener(parentListener);
                                btn.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        btn.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableForText(texto), null, null);
                                        btn.setPadding(0,35,0,0);
                                        btn.setBackground(gd);
                                        btn.setLayoutParams(rowParams);
                                    }
                                });
                                page2Row1.addView(btn);
                            }
                        }
                    }
                }else{
                    // Index 9 onward sets the second-page flag.
                    dosTablas = true;
                    totalPages = 2;
                    // Index 9 fills the third cell of page2Row1.
                    if(i < 10){
                        Button btn = new Button(this);
                        btn.setText(arrayBotones.get(i));
                        btn.setTextSize(10);
                        btn.setTextColor(getColor(R.color.black));
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                goToModule(texto);
                            }
                        });
                        btn.setHeight(height);
                        btn.setWidth(width);
                        btn.setOnTouchListener(parentListener);
                        btn.post(new Runnable() {
                            @Override
                            public void run() {
                                btn.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableForText(texto), null, null);
                                btn.setPadding(0,35,0,0);
                                btn.setBackground(gd);
                                btn.setLayoutParams(rowParams);
                            }
                        });
                        page2Row1.addView(btn);
                    }else if(i < 13){
                        // Indexes 10-12 fill page2Row2.
                        Button btn = new Button(this);
                        btn.setText(arrayBotones.get(i));
                        btn.setTextSize(10);
                        btn.setTextColor(getColor(R.color.black));
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                goToModule(texto);
                            }
                        });
                        btn.setHeight(height);
                        btn.setWidth(width);
                        btn.setOnTouchListener(parentListener);
                        btn.post(new Runnable() {
                            @Override
                            public void run() {
                                btn.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableForText(texto), null, null);
                                btn.setPadding(0,35,0,0);
                                btn.setBackground(gd);
                                btn.setLayoutParams(rowParams);
                            }
                        });
                        page2Row2.addView(btn);
                    }else if(i < 16){
                        // Indexes 13-15 fill page2Row3, the last row of page 2.
                        Button btn = new Button(this);
                        btn.setText(arrayBotones.get(i));
                        btn.setTextSize(10);
                        btn.setTextColor(getColor(R.color.black));
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                goToModule(texto);
                            }
                        });
                        btn.setHeight(height);
                        btn.setWidth(width);
                        btn.setOnTouchListener(parentListener);
                        btn.post(new Runnable() {
                            @Override
                            public void run() {
                                btn.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableForText(texto), null, null);
                                btn.setPadding(0,35,0,0);
                                btn.setBackground(gd);
                                btn.setLayoutParams(rowParams);
                            }
                        });
                        page2Row3.addView(btn);
                    }else{
                        tresTablas = true;
                        totalPages = 3;
                        Button btn = new Button(this);
                        btn.setText(arrayBotones.get(i));
                        btn.setTextSize(10);
                        btn.setTextColor(getColor(R.color.black));
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                goToModule(texto);
                            }
                        });
                        btn.setHeight(height);
                        btn.setWidth(width);
                        btn.setOnTouchListener(parentListener);
                        btn.post(new Runnable() {
                            @Override
                            public void run() {
                                btn.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableForText(texto), null, null);
                                btn.setPadding(0,35,0,0);
                                btn.setBackground(gd);
                                btn.setLayoutParams(rowParams);
                            }
                        });
                        page3Row1.addView(btn);
                    }
                }

            }
        }else{
            // Handles 17 to 23 labels. The cell map follows GenerateFiveTable up to index 19, then
            // page 3 ends with every index from 20 on in page3Row3.
            for (int i = 0; i < arrayBotones.size(); i++) {
                final String texto = arrayBotones.get(i);
                // Page 1, indexes 0-8.
                if (i < 9) {
                    if (i < 3) {
                        Button btn = new Button(this);
                        btn.setText(arrayBotones.get(i));
                        btn.setTextSize(10);
                        btn.setTextColor(getColor(R.color.black));
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                goToModule(texto);
                            }
                        });
                        btn.setHeight(height);
                        btn.setWidth(width);
                        btn.setOnTouchListener(parentListener);
                        btn.post(new Runnable() {
                            @Override
                            public void run() {
                                btn.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableForText(texto), null, null);
                                btn.setPadding(0,35,0,0);
                                btn.setBackground(gd);
                                btn.setLayoutParams(rowParams);
                            }
                        });
                        page1Row1.addView(btn);
                    }else{
                        if(i < 6){
                            Button btn = new Button(this);
                            btn.setText(arrayBotones.get(i));
                            btn.setTextSize(10);
                            btn.setTextColor(getColor(R.color.black));
                            btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    goToModule(texto);
                                }
                            });
                            btn.setHeight(height);
                            btn.setWidth(width);
                            btn.setOnTouchListener(parentListener);
                            btn.post(new Runnable() {
                                @Override
                                public void run() {
                                    btn.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableForText(texto), null, null);
                                    btn.setPadding(0,35,0,0);
                                    btn.setBackground(gd);
                                    btn.setLayoutParams(rowParams);
                                }
                            });
                            page1Row2.addView(btn);
                        }else{
                            // Indexes 6 and 7 go to the third row; index 8 takes the else branch.
                            if(i != 8){
                                Button btn = new Button(this);
                                btn.setText(arrayBotones.get(i));
                                btn.setTextSize(10);
                                btn.setTextColor(getColor(R.color.black));
                                btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        goToModule(texto);
                                    }
                                });
                                btn.setHeight(height);
                                btn.setWidth(width);
                                btn.setOnTouchListener(parentListener);
                                btn.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        btn.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableForText(texto), null, null);
                                        btn.setPadding(0,35,0,0);
                                        btn.setBackground(gd);
                                        btn.setLayoutParams(rowParams);
                                    }
                                });
                                page1Row3.addView(btn);
                            }else{
                                // "more" closes page 1.
                                final Button moreBtn = new Button(this);
                                moreBtn.setText(getString(R.string.more));
                                moreBtn.setTextSize(10);
                                moreBtn.setTextColor(getColor(R.color.black));
                                moreBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if(!buttonClicked) {
                                            buttonClicked = true;
                                            pageIndex++;
                                            vFlipper.setInAnimation(EventActivity.this, R.anim.transition_in_left);
                                            vFlipper.setOutAnimation(EventActivity.this, R.anim.transition_out_left);
                                            vFlipper.showNext();
                                        }
                                    }
                                });
                                moreBtn.setHeight(height);
                                moreBtn.setWidth(width);
                                moreBtn.setOnTouchListener(parentListener);
                                moreBtn.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        moreBtn.setCompoundDrawablesWithIntrinsicBounds(null, getDrawable(R.drawable.adelante), null, null);
                                        moreBtn.setPadding(0,35,0,0);
                                        moreBtn.setBackground(gd);
                                        moreBtn.setLayoutParams(rowParams);
                                    }
                                });
                                page1Row3.addView(moreBtn);

                                // "less" opens page 2.
                                final Button lessBtn = new Button(this);
                                lessBtn.setText(getString(R.string.less));
                                lessBtn.setTextSize(10);
                                lessBtn.setTextColor(getColor(R.color.black));
                                lessBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if(!buttonClicked) {
                                            buttonClicked = true;
                                            pageIndex--;
                                            vFlipper.setInAnimation(EventActivity.this, R.anim.transition_in_right);
                                            vFlipper.setOutAnimation(EventActivity.this, R.anim.transition_out_right);
                                            vFlipper.showPrevious();
                                        }
                                    }
                                });
                                lessBtn.setHeight(height);
                                lessBtn.setWidth(width);
                                lessBtn.setOnTouchListener(parentListener);
                                lessBtn.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        lessBtn.setCompoundDrawablesWithIntrinsicBounds(null, getDrawable(R.drawable.atras), null, null);
                                        lessBtn.setPadding(0,35,0,0);
                                        lessBtn.setBackground(gd);
                                        lessBtn.setLayoutParams(rowParams);
                                    }
                                });
                                page2Row1.addView(lessBtn);

                                // Index 8's own button follows "less" in page2Row1.
                                Button btn = new Button(this);
                                btn.setText(arrayBotones.get(i));
                                btn.setTextSize(10);
                                btn.setTextColor(getColor(R.color.black));
                                btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        goToModule(texto);
                                    }
                                });
                                btn.setHeight(height);
                                btn.setWidth(width);
                                btn.setOnTouchListener(parentListener);
                                btn.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        btn.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableForText(texto), null, null);
                                        btn.setPadding(0,35,0,0);
                                        btn.setBackground(gd);
                                        btn.setLayoutParams(rowParams);
                                    }
                                });
                                page2Row1.addView(btn);
                            }
                        }
                    }
                }else{
                    // Index 9 and up need page 2.
                    dosTablas = true;
                    totalPages = 2;
                    if(i < 10){
                        Button btn = new Button(this);
                        btn.setText(arrayBotones.get(i));
                        btn.setTextSize(10);
                        btn.setTextColor(getColor(R.color.black));
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                goToModule(texto);
                            }
                        });
                        btn.setHeight(height);
                        btn.setWidth(width);
                        btn.setOnTouchListener(parentListener);
                        btn.post(new Runnable() {
                            @Override
                            public void run() {
                                btn.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableForText(texto), null, null);
                                btn.setPadding(0,35,0,0);
                                btn.setBackground(gd);
                                btn.setLayoutParams(rowParams);
                            }
                        });
                        page2Row1.addView(btn);
                    }else if(i < 13){
                        // Indexes 10-12 fill page2Row2.
                        Button btn = new Button(this);
                        btn.setText(arrayBotones.get(i));
                        btn.setTextSize(10);
                        btn.setTextColor(getColor(R.color.black));
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                goToModule(texto);
                            }
                        });
                        btn.setHeight(height);
                        btn.setWidth(width);
                        btn.setOnTouchListener(parentListener);
                        btn.post(new Runnable() {
                            @Override
                            public void run() {
                                btn.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableForText(texto), null, null);
                                btn.setPadding(0,35,0,0);
                                btn.setBackground(gd);
                                btn.setLayoutParams(rowParams);
                            }
                        });
                        page2Row2.addView(btn);
                    }else{
                        // Index 13 and up need page 3.
                        tresTablas = true;
                        totalPages = 3;
                        // Index 15 turns the last cell of page 2 into "more" and moves to page 3
                        // after "less".
                        if(i == 15){
                            final Button moreBtn = new Button(this);
                            moreBtn.setText(getString(R.string.more));
                            moreBtn.setTextSize(10);
                            moreBtn.setTextColor(getColor(R.color.black));
                            moreBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(!buttonClicked){
                                        buttonClicked = true;
                                        pageIndex++;
                                        vFlipper.setInAnimation(EventActivity.this, R.anim.transition_in_left);
                                        vFlipper.setOutAnimation(EventActivity.this, R.anim.transition_out_left);
                                        vFlipper.showNext();
                                    }
                                }
                            });
                            moreBtn.setHeight(height);
                            moreBtn.setWidth(width);
                            moreBtn.setOnTouchListener(parentListener);
                            moreBtn.post(new Runnable() {
                                @Override
                                public void run() {
                                    moreBtn.setCompoundDrawablesWithIntrinsicBounds(null, getDrawable(R.drawable.adelante), null, null);
                                    moreBtn.setPadding(0,35,0,0);
                                    moreBtn.setBackground(gd);
                                    moreBtn.setLayoutParams(rowParams);
                                }
                            });
                            page2Row3.addView(moreBtn);

                            // "less" opens page 3 in page3Row1.
                            final Button lessBtn = new Button(this);
                            lessBtn.setText(getString(R.string.less));
                            lessBtn.setTextSize(10);
                            lessBtn.setTextColor(getColor(R.color.black));
                            lessBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(!buttonClicked) {
                                        buttonClicked = true;
                                        pageIndex--;
                                        vFlipper.setInAnimation(EventActivity.this, R.anim.transition_in_right);
                                        vFlipper.setOutAnimation(EventActivity.this, R.anim.transition_out_right);
                                        vFlipper.showPrevious();
                                    }
                                }
                            });

                            lessBtn.setHeight(height);
                            lessBtn.setWidth(width);
                            lessBtn.setOnTouchListener(parentListener);
                            lessBtn.post(new Runnable() {
                                @Override
                                public void run() {
                                    lessBtn.setCompoundDrawablesWithIntrinsicBounds(null, getDrawable(R.drawable.atras), null, null);
                                    lessBtn.setPadding(0,35,0,0);
                                    lessBtn.setBackground(gd);
                                    lessBtn.setLayoutParams(rowParams);
                                }
                            });
                            page3Row1.addView(lessBtn);

                            // Index 15's own button follows "less".
                            Button btn = new Button(this);
                            btn.setText(arrayBotones.get(i));
                            btn.setTextSize(10);
                            btn.setTextColor(getColor(R.color.black));
                            btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    goToModule(texto);
                                }
                            });
                            btn.setHeight(height);
                            btn.setWidth(width);
                            btn.setOnTouchListener(parentListener);
                            btn.post(new Runnable() {
                                @Override
                                public void run() {
                                    btn.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableForText(texto), null, null);
                                    btn.setPadding(0,35,0,0);
                                    btn.setBackground(gd);
                                    btn.setLayoutParams(rowParams);
                                }
                            });
                            page3Row1.addView(btn);
                        }else{
                            // Indexes 13 and 14 go to page2Row3, before "more".
                            if(i < 15){
                                Button btn = new Button(this);
                                btn.setText(arrayBotones.get(i));
                                btn.setTextSize(10);
                                btn.setTextColor(getColor(R.color.black));
                                btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        goToModule(texto);
                                    }
                                });
                                btn.setHeight(height);
                                btn.setWidth(width);
                                btn.setOnTouchListener(parentListener);
                                btn.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        btn.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableForText(texto), null, null);
                                        btn.setPadding(0,35,0,0);
                                        btn.setBackground(gd);
                                        btn.setLayoutParams(rowParams);
                                    }
                                });
                                page2Row3.addView(btn);
                            }else{
                                // Index 16 completes page3Row1.
                                if(i < 17){
                                    Button btn = new Button(this);
                                    btn.setText(arrayBotones.get(i));
                                    btn.setTextSize(10);
                                    btn.setTextColor(getColor(R.color.black));
                                    btn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            goToModule(texto);
                                        }
                                    });
                                    btn.setHeight(height);
                                    btn.setWidth(width);
                                    btn.setOnTouchListener(parentListener);
                                    btn.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            btn.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableForText(texto), null, null);
                                            btn.setPadding(0,35,0,0);
                                            btn.setBackground(gd);
                                            btn.setLayoutParams(rowParams);
                                        }
                                    });
                                    page3Row1.addView(btn);
                                }else{
                                    // Indexes 17-19 fill page3Row2.
                                    if(i < 20){
                                        Button btn = new Button(this);
                                        btn.setText(arrayBotones.get(i));
                                        btn.setTextSize(10);
                                        btn.setTextColor(getColor(R.color.black));
                                        btn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                goToModule(texto);
                                            }
                                        });
                                        btn.setHeight(height);
                                        btn.setWidth(width);
                                        btn.setOnTouchListener(parentListener);
                                        btn.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                btn.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableForText(texto), null, null);
                                                btn.setPadding(0,35,0,0);
                                                btn.setBackground(gd);
                                                btn.setLayoutParams(rowParams);
                                            }
                                        });
                                        page3Row2.addView(btn);
                                    }else{
                                        // Indexes 20 and above share page3Row3. Since the caller
                                        // sends at most 23 labels here, that row holds at most three.
                                        Button btn = new Button(this);
                                        btn.setText(arrayBotones.get(i));
                                        btn.setTextSize(10);
                                        btn.setTextColor(getColor(R.color.black));
                                        btn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                goToModule(texto);
                                            }
                                        });
                                        btn.setHeight(height);
                                        btn.setWidth(width);
                                        btn.setOnTouchListener(parentListener);
                                        btn.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                btn.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableForText(texto), null, null);
                                                btn.setPadding(0,35,0,0);
                                                btn.setBackground(gd);
                                                btn.setLayoutParams(rowParams);
                                            }
                                        });
                                        page3Row3.addView(btn);
                                    }
                                }
                            }
                        }
                    }

                }
            }
        }

        // Adds table1, then table2 and table3 as their flags allow.
        vFlipper.addView(table1);
        if(dosTablas){
            vFlipper.addView(table2);
        }
        if(tresTablas){
            vFlipper.addView(table3);
        }
        vFlipper.setOnTouchListener(parentListener);
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        // Same 500 ms cooldown reset as the other layouts.
        vFlipper.setOnViewFlipperFlippedListener(new DecentViewFlipper.OnViewFlipperFlippedListener() {
            @Override
            public void onViewFlipperFlipped(View childView, int childPos) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        buttonClicked = false;
                    }
                }, 500);
            }
        });
    }

    /**
     * Returns the icon for a label by comparing it with each textosBotones entry in index order;
     * the first match wins. Entries 0-20 compare exactly and entries 21-33 ignore case. Every icon
     * returned is tinted black with SRC_ATOP as the last step. Two labels also set store flags:
     * the chat label records that a chat exists, and the scancard label enables the scan-user
     * button. An empty label returns null, leaving the button without a top icon.
     */
    private Drawable getDrawableForText(String textoDelBoton) {
        Drawable drawable = null;
        // Empty labels come from module names that getTextoBoton does not know.
        if(!textoDelBoton.equalsIgnoreCase("")) {
            if (textoDelBoton.equals(textosBotones[0])) {
                drawable = getResources().getDrawable(R.drawable.vuelo, getTheme());

            } else if (textoDelBoton.equals(textosBotones[1])) {
                drawable = getResources().getDrawable(R.drawable.hotel, getTheme());

            } else if (textoDelBoton.equals(textosBotones[2])) {
                drawable = getResources().getDrawable(R.drawable.agenda, getTheme());

            } else if (textoDelBoton.equals(textosBotones[3])) {
                drawable = getResources().getDrawable(R.drawable.ponentes, getTheme());

            } else if (textoDelBoton.equals(textosBotones[4])) {
                drawable = getResources().getDrawable(R.drawable.documentos, getTheme());

            } else if (textoDelBoton.equals(textosBotones[5])) {
                drawable = getResources().getDrawable(R.drawable.ubicacion, getTheme());

            } else if (textoDelBoton.equals(textosBotones[6])) {
                drawable = getResources().getDrawable(R.drawable.contactos, getTheme());

            } else if (textoDelBoton.equals(textosBotones[7])) {
                drawable = getResources().getDrawable(R.drawable.valoracion, getTheme());

            } else if (textoDelBoton.equals(textosBotones[8])) {
                drawable = getResources().getDrawable(R.drawable.qr, getTheme());
            } else if (textoDelBoton.equals(textosBotones[9])) {
                drawable = getResources().getDrawable(R.drawable.foro, getTheme());
            } else if (textoDelBoton.equals(textosBotones[10])) {
                drawable = getResources().getDrawable(R.drawable.galeria, getTheme());
            } else if (textoDelBoton.equals(textosBotones[11])) {
                // Drawing the chat button is what tells the store that a chat module is active.
                drawable = getResources().getDrawable(R.drawable.chat, getTheme());
                almacen.setHabemusChat(true);
            } else if (textoDelBoton.equals(textosBotones[12])) {
                drawable = getResources().getDrawable(R.drawable.iconmuro, getTheme());
            } else if (textoDelBoton.equals(textosBotones[13])) {
                drawable = getResources().getDrawable(R.drawable.asistentes, getTheme());
            } else if (textoDelBoton.equals(textosBotones[14])) {
                drawable = getResources().getDrawable(R.drawable.twitter, getTheme());
            } else if (textoDelBoton.equals(textosBotones[15])) {
                drawable = getResources().getDrawable(R.drawable.facebook, getTheme());
            } else if (textoDelBoton.equals(textosBotones[16])) {
                drawable = getResources().getDrawable(R.drawable.twitter, getTheme());
            } else if (textoDelBoton.equals(textosBotones[17])) {
                // Drawing the scancard button turns back on the scan-user flag that onCreate
                // reset.
                drawable = getResources().getDrawable(R.drawable.cards, getTheme());
                almacen.setShowScanUserButton(true);
            } else if (textoDelBoton.equals(textosBotones[18])) {
                drawable = getResources().getDrawable(R.drawable.proveedores, getTheme());
            } else if (textoDelBoton.equals(textosBotones[19])) {
                drawable = getResources().getDrawable(R.drawable.actividad, getTheme());
            } else if (textoDelBoton.equals(textosBotones[20])) {
                drawable = getResources().getDrawable(R.drawable.transfer, getTheme());
            } else if (textoDelBoton.equalsIgnoreCase(textosBotones[21])) {
                drawable = getResources().getDrawable(R.drawable.news, getTheme());
            } else if (textoDelBoton.equalsIgnoreCase(textosBotones[22])) {
                drawable = getResources().getDrawable(R.drawable.linkedin, getTheme());
            } else if (textoDelBoton.equalsIgnoreCase(textosBotones[23])) {
                drawable = getResources().getDrawable(R.drawable.youtube, getTheme());
            } else if (textoDelBoton.equalsIgnoreCase(textosBotones[24])) {
                drawable = getResources().getDrawable(R.drawable.sponsors, getTheme());
            } else if (textoDelBoton.equalsIgnoreCase(textosBotones[25])) {
                drawable = getResources().getDrawable(R.drawable.packageicon, getTheme());
                drawable.setColorFilter(getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            } else if (textoDelBoton.equalsIgnoreCase(textosBotones[26])) {
                drawable = getResources().getDrawable(R.drawable.gincana, getTheme());
                drawable.setColorFilter(getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            } else if (textoDelBoton.equalsIgnoreCase(textosBotones[27])) {
                drawable = getResources().getDrawable(R.drawable.questions, getTheme());
                drawable.setColorFilter(getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            } else if (textoDelBoton.equalsIgnoreCase(textosBotones[28])) {
                drawable = getResources().getDrawable(R.drawable.areality, getTheme());
                drawable.setColorFilter(getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            } else if (textoDelBoton.equalsIgnoreCase(textosBotones[29])) {
                drawable = getResources().getDrawable(R.drawable.treasure, getTheme());
                drawable.setColorFilter(getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            } else if (textoDelBoton.equalsIgnoreCase(textosBotones[30])) {
                drawable = getResources().getDrawable(R.drawable.video, getTheme());
            } else if (textoDelBoton.equalsIgnoreCase(textosBotones[31])) {
                drawable = getResources().getDrawable(R.drawable.parking, getTheme());
            } else if (textoDelBoton.equalsIgnoreCase(textosBotones[32])) {
                drawable = getResources().getDrawable(R.drawable.presentation, getTheme());
            } else if (textoDelBoton.equalsIgnoreCase(textosBotones[33])) {
                drawable = getResources().getDrawable(R.drawable.salas, getTheme());
            }
            // Applied to whichever icon matched, after any filter set on it above.
            drawable.setColorFilter(getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
            return drawable;
        }else{
            return null;
        }
    }

    /**
     * Opens the activity for a tapped label, matching it against textosBotones in index order. The
     * moduleOpen flag turns later taps into no-ops until onResume clears it. Entries 26-29 all
     * open MainActivitiesActivity with a "cat" extra naming the category, and entry 28 first
     * checks the device lists. A label that matches no entry starts nothing and leaves moduleOpen
     * set until the screen resumes.
     */
    private void goToModule(String texto) {
        if(!moduleOpen){
            moduleOpen = true;
            // Entries 0-19 compare exactly; from entry 20 on, case is ignored.
            if (texto.equals(textosBotones[0])) {
                Intent intent = new Intent(EventActivity.this, MyTravelActivity.class);
                startActivity(intent);
            } else if (texto.equals(textosBotones[1])) {
                Intent intent = new Intent(EventActivity.this, HotelActivity.class);
                startActivity(intent);
            } else if (texto.equals(textosBotones[2])) {
                Intent intent = new Intent(EventActivity.this, AgendaActivity.class);
                startActivity(intent);
            } else if (texto.equals(textosBotones[3])) {
                Intent intent = new Intent(EventActivity.this, SpeakersActivity.class);
                startActivity(intent);

            } else if (texto.equals(textosBotones[4])) {
                Intent intent = new Intent(EventActivity.this, DocumentsActivity.class);
                startActivity(intent);

            } else if (texto.equals(textosBotones[5])) {
                Intent intent = new Intent(EventActivity.this, LocationsActivity.class);
                startActivity(intent);
            } else if (texto.equals(textosBotones[6])) {
                Intent intent = new Intent(EventActivity.this, ContactosActivity.class);
                startActivity(intent);
            } else if (texto.equals(textosBotones[7])) {
                Intent intent = new Intent(EventActivity.this, EncuestasActivity.class);
                startActivity(intent);
            } else if (texto.equals(textosBotones[8])) {
                Intent intent = new Intent(EventActivity.this, BadgeActivity.class);
                startActivity(intent);
            } else if (texto.equals(textosBotones[9])) {
                Intent intent = new Intent(EventActivity.this, ForumActivity.class);
                startActivity(intent);
            } else if (texto.equals(textosBotones[10])) {
                Intent intent = new Intent(EventActivity.this, GalleryActivity.class);
                startActivity(intent);
            } else if (texto.equals(textosBotones[11])) {
                Intent intent = new Intent(EventActivity.this, ChatsActivity.class);
                startActivity(intent);
            } else if (texto.equals(textosBotones[12])) {
                Intent intent = new Intent(EventActivity.this, MuroActivity.class);
                startActivity(intent);
            } else if (texto.equals(textosBotones[13])) {
                Intent intent = new Intent(EventActivity.this, AsistentesActivity.class);
                startActivity(intent);
            } else if (texto.equals(textosBotones[14])) {
                    Intent intent = new Intent(EventActivity.this, TwitterActivity.class);
                    startActivity(intent);
            } else if (texto.equals(textosBotones[15])) {
                    Intent intent = new Intent(EventActivity.this, FacebookActivity.class);
                    startActivity(intent);
            } else if (texto.equals(textosBotones[16])) {
                    Intent intent = new Intent(EventActivity.this, InstagramActivity.class);
                    startActivity(intent);
            } else if (texto.equals(textosBotones[17])) {
                Intent intent = new Intent(EventActivity.this, ScanCardActivity.class);
                startActivity(intent);
            } else if (texto.equals(textosBotones[18])) {
                Intent intent = new Intent(EventActivity.this, ProvidersActivity.class);
                startActivity(intent);
            } else if (texto.equals(textosBotones[19])) {
                // Entry 19 opens the same screen as the category entries below, but without a
                // "cat" extra.
                Intent intent = new Intent(EventActivity.this, MainActivitiesActivity.class);
                startActivity(intent);
            } else if (texto.equalsIgnoreCase(textosBotones[20])) {
                Intent intent = new Intent(EventActivity.this, TransferActivity.class);
                startActivity(intent);
            } else if (texto.equalsIgnoreCase(textosBotones[21])) {
                Intent intent = new Intent(EventActivity.this, NewsActivity.class);
                startActivity(intent);
            } else if (texto.equalsIgnoreCase(textosBotones[22])) {
                Intent intent = new Intent(EventActivity.this, LinkedinActivity.class);
                startActivity(intent);
            } else if (texto.equalsIgnoreCase(textosBotones[23])) {
                Intent intent = new Intent(EventActivity.this, YouTubeActivity.class);
                startActivity(intent);
            } else if (texto.equalsIgnoreCase(textosBotones[24])) {
                Intent intent = new Intent(EventActivity.this, PatrocinadoresActivity.class);
                startActivity(intent);
            } else if (texto.equalsIgnoreCase(textosBotones[25])) {
                Intent intent = new Intent(EventActivity.this, PackagesActivity.class);
                startActivity(intent);
            } else if (texto.equalsIgnoreCase(textosBotones[26])) {
                // The "cat" value is fixed English text and does not depend on the UI language.
                Intent intent = new Intent(EventActivity.this, MainActivitiesActivity.class);
                intent.putExtra("cat", "Gincana");
                startActivity(intent);
            } else if (texto.equalsIgnoreCase(textosBotones[27])) {
                Intent intent = new Intent(EventActivity.this, MainActivitiesActivity.class);
                intent.putExtra("cat", "Questions");
                startActivity(intent);
            } else if (texto.equalsIgnoreCase(textosBotones[28])) {
                    // The device check runs again on every tap of this entry, and its result is
                    // also kept in the supported field.
                    supported = isMyDeviceSupported();

                        if(supported == true){
                            Intent intent = new Intent(EventActivity.this, MainActivitiesActivity.class);
                            intent.putExtra("cat", "Areality");
                            startActivity(intent);

                        }else{
                            // On an unsupported device an alert explains it, and moduleOpen is
                            // cleared here because no activity was started, so onResume will not
                            // run to clear it.
                            Utils.ShowAlertDialog(getString(R.string.devicenotsupported), EventActivity.this);
                            moduleOpen = false;
                        }

            } else if (texto.equalsIgnoreCase(textosBotones[29])) {
                    Intent intent = new Intent(EventActivity.this, MainActivitiesActivity.class);
                    intent.putExtra("cat", "Treasure Quest");
                    startActivity(intent);
            } else if (texto.equalsIgnoreCase(textosBotones[30])) {
                Intent intent = new Intent(EventActivity.this, VideoListActivity.class);
                startActivity(intent);
            } else if (texto.equalsIgnoreCase(textosBotones[31])) {
                Intent intent = new Intent(EventActivity.this, ParkingActivity.class);
                startActivity(intent);
            } else if (texto.equalsIgnoreCase(textosBotones[32])) {
                Intent intent = new Intent(EventActivity.this, PresentacionesActivity.class);
                startActivity(intent);
            } else if (texto.equalsIgnoreCase(textosBotones[33])) {
                Intent intent = new Intent(EventActivity.this, SalasActivity.class);
                startActivity(intent);
            }
        }


    }

    /**
     * Tests the device against the two hard-coded lists. The name from getDeviceName has its
     * parentheses removed and is lowercased for the substring tests. For each manufacturer found
     * in the name, every model is tried and the first model found returns true. If a manufacturer
     * matched but no model did, the result is false; if no manufacturer matched, the previous
     * value of the supported field is returned. Example: "Vendor Tab (2)" is tested as "vendor tab
     * 2".
     */
    private boolean isMyDeviceSupported() {
        String model = getDeviceName();
        // Removing parentheses lets a name like "X (2)" be tested as "X 2".
        model = model.replace("(", "");
        model = model.replace(")", "");
        for(int k = 0; k < supportedManufacturers.size(); k++){
            String manufacturer = supportedManufacturers.get(k);
            // Case-insensitive substring test, so the manufacturer may appear anywhere in the
            // name.
            if(model.toLowerCase().contains(manufacturer.toLowerCase())){
                for(int i = 0; i < supportedModels.size(); i++) {
                    String m = supportedModels.get(i);
                    if (model.toLowerCase().contains(m.toLowerCase())) {
                        Log.i("EventActivity", "Estamos en la lista");
                        supported = true;
                        return supported;
                    }else{
                        Log.i("EventActivity", "No estamos en la lista");
                        // Reset on each model that fails, so after a full unsuccessful pass the
                        // field is false.
                        supported = false;
                    }
                }
            }
        }
        return supported;
    }

    /**
     * Builds a display name from Build.MANUFACTURER and Build.MODEL. When the model already starts
     * with the manufacturer, ignoring case, only the capitalized model is returned; otherwise the
     * capitalized manufacturer is put in front. Example: manufacturer "vendor" with model "Tab 2"
     * gives "Vendor Tab 2", and with model "vendor tab" gives "Vendor tab".
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    /**
     * Upper-cases only the first character. Null or empty input returns "", and a string that
     * already starts with an upper-case letter is returned unchanged: "vendor" becomes "Vendor"
     * and "Vendor" stays as it is.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Fetches the platform sync icon and applies a white SRC_ATOP filter to it. onResume later
     * sets a black MULTIPLY filter on that same resource.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Drawable drawable = getResources().getDrawable(android.R.drawable.stat_notify_sync, getTheme());
        drawable.setColorFilter(getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

    }

    /**
     * Syncs the toggle's indicator with the drawer state once the activity has restored its state.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState();
    }

    /**
     * When the home item reaches this method it opens the drawer; other items go to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            mDrawerLayout.openDrawer(Gravity.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on first show and on every return from a module screen. It clears moduleOpen so the
     * buttons respond again, and it reapplies the icon tints.
     */
    @Override
    protected void onResume() {
        super.onResume();
        moduleOpen = false;
        // The info icon is tinted white with MULTIPLY; the drawable object is not kept in a field.
        Drawable infoIcon = getResources().getDrawable(R.drawable.info, getTheme());
        infoIcon.setColorFilter(new PorterDuffColorFilter(getColor(R.color.white), PorterDuff.Mode.MULTIPLY));
        getDrawable(android.R.drawable.stat_notify_sync).setColorFilter(getColor(R.color.black), PorterDuff.Mode.MULTIPLY);
        // Reapplied on each resume so the back and forward icons pick up the bgColor stored for
        // this event once the module response has been parsed.
        getDrawable(R.drawable.atras).setColorFilter(Color.parseColor(almacen.getBgColor()), PorterDuff.Mode.MULTIPLY);
        getDrawable(R.drawable.adelante).setColorFilter(Color.parseColor(almacen.getBgColor()), PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Nothing is done when location permission is granted; updates are requested from the
     * user-info callback.
     */
    @Override
    public void onLocationPermissionGranted() {

    }

    /**
     * Nothing is done when location permission is denied.
     */
    @Override
    public void onLocationPermissionDenied() {

    }

    /**
     * Posts each fix to the server as multipart form fields: the token, the event id, and latitude
     * and longitude as decimal strings under the keys "latitud" and "longitud". The event id comes
     * from the event stored in onCreate. Failures are ignored and nothing from the response is
     * used.
     */
    @Override
    public void onLocationReceived(Location location) {
        OkHttpClient client = new OkHttpClient();
        // Same pattern as the other requests: the URL comes from a string resource and gets no
        // query parameters.
        HttpUrl myUrl = HttpUrl.parse(getString(R.string.sendlocationurl));
        myUrl = myUrl.newBuilder().build();
        String urlSendLocation = myUrl.toString();
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("token", almacen.getToken())
                .addFormDataPart("eid", String.valueOf(almacen.getEvento().getId()))
                .addFormDataPart("latitud", String.valueOf(location.getLatitude()))
                .addFormDataPart("longitud", String.valueOf(location.getLongitude()))
                .build();

        Request request = new Request.Builder()
                .post(body)
                .url(urlSendLocation)
                .build();
        // The callbacks run in the background and never touch views, so no runOnUiThread is
        // needed.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            // Reading the body to the end with string() also closes the response; the text itself
            // is discarded.
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.body().string();
            }
        });
    }

    /**
     * Nothing is done when the location provider is turned on.
     */
    @Override
    public void onLocationProviderEnabled() {

    }

    /**
     * Nothing is done when the location provider is turned off.
     */
    @Override
    public void onLocationProviderDisabled() {

    }
}
