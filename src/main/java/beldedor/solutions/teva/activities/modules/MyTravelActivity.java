/*
 * Shows the user's booked trips for the current event as swipeable pages and, when the server
 * sends a transfer contact, a panel for reaching that person. onCreate styles the screen with
 * colors from the Almacen application object and shows a progress dialog. If the device is online,
 * it calls getTravelInformation, which fetches JSON through an OkHttp callback. parseFlightJSON
 * turns that JSON into TravelModel objects and fills the transfer fields. generateLayout then
 * inflates one page per trip into the DecentViewFlipper and dismisses the dialog; if there are no
 * trips, an empty-state layout replaces the screen. The touch listener moves pageIndex between 1
 * and totalPages as the user swipes, and the chat button registers a chat through CrearChat before
 * opening the chat screen.
 */
package beldedor.solutions.teva.activities.modules;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.amulyakhare.textdrawable.TextDrawable;
import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Picasso;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.components.DecentViewFlipper;
import beldedor.solutions.teva.model.TravelModel;
import beldedor.solutions.teva.utils.Almacen;
import beldedor.solutions.teva.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds shared state between the network callbacks and the UI. The transfer fields and idUser are
 * written by parseFlightJSON and later read by click listeners. pageIndex and totalPages bound the
 * swipe navigation.
 */
public class MyTravelActivity extends AppCompatActivity {

    /**
     * Views of the transfer-contact panel in the activity layout. They are shared by every trip
     * page, not repeated per page.
     */
    private ImageView imagenRecogida;
    private TextView  persona, infoRecogida;
    private ImageView phone, mail, chat, separador;
    private ActionBar actionBar;
    private Dialog dialog;
    private Almacen almacen;
    private ArrayList<TravelModel> listTravels;
    private DecentViewFlipper vFlipper;
    private View.OnTouchListener parentListener;
    /**
     * pageIndex is 1-based and points to the page the flipper currently shows. totalPages stays 0
     * until generateLayout sets it to the number of trips, so swiping forward does nothing before
     * the pages exist.
     */
    private int pageIndex = 1, totalPages;
    /**
     * Gesture coordinates. startX/startY are captured on ACTION_DOWN, where endX starts equal to
     * startX, and endX/endY are updated on every ACTION_MOVE, so endX holds the last move
     * position when the finger lifts, or the down position after a tap without a move.
     */
    private float startX, startY, endX, endY;
    /**
     * Transfer contact data read from the "transfer" object of the response. A JSON null arrives
     * here as the text "null", which is why every use checks equalsIgnoreCase("null").
     */
    private String nameTransfer, phoneTransfer, mailTransfer, imageTransfer;
    private TextView personaHeader;
    private TextView infoText;
    /**
     * Receiver id sent when a chat is created. It is 0 when the server sends null for idUser.
     */
    private int idUser;
    private Dialog customDialog;
    /**
     * Set while the full-screen image dialog is open, so repeated taps on the contact picture do
     * not stack several dialogs.
     */
    private boolean isImageShowing = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flights_layout);
        // The progress dialog is shown before anything else so it covers the whole fetch. Either
        // generateLayout or the empty-trips branch dismisses it.
        ShowDialog();
        vFlipper = findViewById(R.id.vflipper);
        almacen=(Almacen)getApplication();
        // The flipper background must be a GradientDrawable or this cast throws. Tinting it keeps
        // the rounded shape from the layout while using the event color.
        GradientDrawable drawable = (GradientDrawable) vFlipper.getBackground();
        // Color.parseColor throws IllegalArgumentException if the stored color is not a form it
        // accepts, such as "#RRGGBB", so the event and app colors must be well formed before this
        // screen opens.
        drawable.setTint(Color.parseColor(almacen.getEvento().getColor()));
        Toolbar toolbar = findViewById(R.id.toolbar_top);
        toolbar.setBackgroundColor(Color.parseColor(almacen.getColor()));
        ImageView arrow = toolbar.findViewById(R.id.flecha);
        TextView title = toolbar.findViewById(R.id.toolbar_title);
        title.setText(getString(R.string.travels));
        // The toolbar carries its own title TextView and back arrow, so the default action-bar
        // title is hidden to avoid showing two titles.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        actionBar = getSupportActionBar();

        arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        // Turns horizontal drags on the flipper into page changes. It returns true for every event
        // so the flipper keeps receiving the rest of the gesture.
        parentListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {


                switch (motionEvent.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = motionEvent.getX();
                        endX = motionEvent.getX();
                        startY = motionEvent.getRawY();
                        break;
                    // Direction comes from the sign of startX - endX. For example, startX 300 and
                    // endX 100 give 200, a right-to-left swipe to the next page; startX 100 and
                    // endX 300 give -200, a left-to-right swipe to the previous page.
                    case MotionEvent.ACTION_UP:
                        // Left to Right swipe action
                        if (startX - endX < 0) {

                            float xdiff = Math.abs(startX - endX);
                            // The vertical distance uses raw screen Y, while the horizontal
                            // distance uses view-relative X.
                            float ydiff = Math.abs(motionEvent.getRawY() - startY);

                            // ydiff is already an absolute value, so this test is just xdiff >
                            // ydiff: the swipe counts only when it is more horizontal than
                            // vertical. For example, xdiff 200 against ydiff 30 passes; xdiff 40
                            // against ydiff 120 is treated as a vertical drag and ignored.
                            if (xdiff > (ydiff < 0 ? Math.abs(motionEvent.getRawY() - startY) : ydiff)) {

                                // The lower bound keeps pageIndex at 1 or more, so the first page
                                // never wraps to the last.
                                if (pageIndex > 1){
                                    pageIndex--;
                                    // The in/out animations are set before every flip because the
                                    // two directions use different transition pairs, and the
                                    // flipper keeps the last ones set.
                                    vFlipper.setInAnimation(MyTravelActivity.this, R.anim.transition_in_right);
                                    vFlipper.setOutAnimation(MyTravelActivity.this, R.anim.transition_out_right);
                                    vFlipper.showPrevious();
                                }

                            }

                        } else {// Right to Left swipe action

                            float xdiff = Math.abs(startX - endX);
                            float ydiff = Math.abs(motionEvent.getRawY() - startY);

                            if (xdiff > (ydiff < 0 ? Math.abs(motionEvent.getRawY() - startY) : ydiff)) {

                                // The upper bound stops at the last trip page; with a single trip
                                // totalPages is 1, and no swipe changes the page.
                                if (pageIndex < totalPages){
                                    pageIndex++;
                                    vFlipper.setInAnimation(MyTravelActivity.this, R.anim.transition_in_left);
                                    vFlipper.setOutAnimation(MyTravelActivity.this, R.anim.transition_out_left);
                                    vFlipper.showNext();
                                }

                            }

                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Only the latest move position is kept, and the UP/CANCEL branches read
                        // it as the end of the gesture.
                        endX = motionEvent.getX();
                        endY = motionEvent.getRawY();
                        break;
                    // A cancelled gesture, for example one taken over by a parent view, is judged
                    // with the same rules as a finished one, so a drag that ends this way can
                    // still flip the page.
                    case MotionEvent.ACTION_CANCEL:
                        // Left to Right swipe action
                        if (startX - endX < 0) {

                            float xdiff = Math.abs(startX - endX);
                            float ydiff = Math.abs(motionEvent.getRawY() - startY);

                            if (xdiff > (ydiff < 0 ? Math.abs(motionEvent.getRawY() - startY) : ydiff)) {

                                if (pageIndex > 1){
                                    pageIndex--;
                                    vFlipper.setInAnimation(MyTravelActivity.this, R.anim.transition_in_right);
                                    vFlipper.setOutAnimation(MyTravelActivity.this, R.anim.transition_out_right);
                                    vFlipper.showPrevious();
                                }

                            }

                        } else {// Right to Left swipe action

                            float xdiff = Math.abs(startX - endX);
                            float ydiff = Math.abs(motionEvent.getRawY() - startY);

                            if (xdiff > (ydiff < 0 ? Math.abs(motionEvent.getRawY() - startY) : ydiff)) {

                                if (pageIndex < totalPages){
                                    pageIndex++;
                                    vFlipper.setInAnimation(MyTravelActivity.this, R.anim.transition_in_left);
                                    vFlipper.setOutAnimation(MyTravelActivity.this, R.anim.transition_out_left);
                                    vFlipper.showNext();
                                }

                            }

                        }
                        break;

                }

                return true;
            }
        };

        persona = findViewById(R.id.persona);
        infoRecogida = findViewById(R.id.inforecogida);
        separador = findViewById(R.id.separador);
        infoText = findViewById(R.id.infotext);
        imagenRecogida = findViewById(R.id.imagenrecogida);
        phone = findViewById(R.id.phone);
        mail = findViewById(R.id.mail);
        chat = findViewById(R.id.chat);

        // Tints the chat icon with the front color. onResume applies the same filter again when
        // the screen returns to the front.
        chat.getDrawable().setColorFilter(new PorterDuffColorFilter(getColor(R.color.frontcolor), PorterDuff.Mode.SRC_ATOP));
        // Without a connection the screen closes right away after a toast, so no request is sent
        // and no trip pages are built.
        if (Utils.isInternetAvailable(this)){
            getTravelInformation();
        }else{
            Toast.makeText(this, getString(R.string.nointernet), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Builds a progress dialog from a custom layout and keeps it in the dialog field so later code
     * can dismiss it.
     */
    private void ShowDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(R.layout.progressdialog);
        dialog = builder.create();
        dialog.show();

    }

    /**
     * Fetches the trip list with a GET request that carries the event id, the session token and
     * device details as headers. All outcomes are handled in the enqueued callback, which runs off
     * the main thread.
     */
    private void getTravelInformation() {

        final OkHttpClient client = new OkHttpClient();
        HttpUrl.Builder httpBuider = HttpUrl.parse(getString(R.string.getflightinfourl)).newBuilder();

        // The builder adds nothing to the base URL, so the request goes to the configured address
        // unchanged.
        String url = httpBuider.build().toString();

        Request request = new Request.Builder()
                .addHeader("eid", String.valueOf(almacen.getEvento().getId()))
                .addHeader("token", almacen.getToken())
                .addHeader("operatingsystem", "Android")
                .addHeader("mobilemodel", Utils.getDeviceName())
                .addHeader("mobileversion", String.valueOf(Utils.getAndroidVersion()))
                .url(url)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures surface as a dialog built by Utils.ShowAlertDialogClose on the
                // UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), MyTravelActivity.this, MyTravelActivity.this);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()){
                    // The body can be read only once, so it is stored before parsing.
                    final String jsonString = response.body().string();
                    // A JSON error inside parseFlightJSON yields an empty or partial list instead
                    // of an exception, so a malformed body ends in the empty-trips screen.
                    listTravels = parseFlightJSON(jsonString);
                    if (listTravels.size()>0) {
                        // generateLayout is called straight from this callback thread. That is why
                        // it posts every view change through runOnUiThread.
                        generateLayout(listTravels);
                    }else{
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Replacing the content view removes every view bound in onCreate,
                                // including the toolbar. The toolbar, title, arrow and action bar
                                // are therefore bound again from the new layout.
                                setContentView(R.layout.emptytravels);
                                Toolbar toolbar = findViewById(R.id.toolbar_top);
                                toolbar.setBackgroundColor(Color.parseColor(almacen.getColor()));
                                TextView title = toolbar.findViewById(R.id.toolbar_title);
                                title.setText(getString(R.string.travels));
                                ImageView arrow = toolbar.findViewById(R.id.flecha);
                                arrow.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        finish();
                                    }
                                });

                                setSupportActionBar(toolbar);
                                getSupportActionBar().setDisplayShowTitleEnabled(false);
                                actionBar = getSupportActionBar();
                                // The dialog is dismissed only after the empty layout is in place,
                                // so the progress dialog covers the switch.
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        });
                    }
                }else{
                    final String message = response.body().string();
                    // An error body that contains the session-expired text sends the user to the
                    // login dialog; any other error gets the generic close dialog.
                    if (message.contains(getString(R.string.sessionexpired))){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogLogin(MyTravelActivity.this, MyTravelActivity.this);
                            }
                        });
                    }else{
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), MyTravelActivity.this, MyTravelActivity.this);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Builds one page per trip from the flightpage layout and appends it to the flipper in list
     * order. That order is the order in which pageIndex walks through them.
     */
    private void generateLayout(ArrayList<TravelModel> listTravels) {

        // totalPages is set before any page is added, so swipes are bounded by the trip count as
        // soon as pages appear.
        totalPages = listTravels.size();
        LayoutInflater inflater = LayoutInflater.from(MyTravelActivity.this);

        for (int i=0;i<listTravels.size();i++) {
            TravelModel flightModel = listTravels.get(i);

            // The page is inflated with no parent; the flipper supplies its layout params when
            // addView runs.
            View myView = inflater.inflate(R.layout.flightpage, null);

            TextView companyname = myView.findViewById(R.id.companyname);
            companyname.setTextColor(Color.parseColor(almacen.getColor()));
            TextView companycode = myView.findViewById(R.id.companycode);
            TextView flightcode = myView.findViewById(R.id.flightcode);
            TextView confirmationnumbertext = myView.findViewById(R.id.confirmationnumbertext);
            confirmationnumbertext.setTextColor(Color.parseColor(almacen.getColor()));
            TextView departuredate = myView.findViewById(R.id.departuredate);
            ImageView departureimage = myView.findViewById(R.id.departureimage);
            TextView departureairport = myView.findViewById(R.id.departureairport);
            TextView departureterminal = myView.findViewById(R.id.departureterminal);
            TextView departurehour = myView.findViewById(R.id.departurehour);
            departurehour.setTextColor(Color.parseColor(almacen.getColor()));
            TextView arrivaldate = myView.findViewById(R.id.arrivaldate);
            ImageView arrivalimage = myView.findViewById(R.id.arrivalimage);
            TextView arrivalairport = myView.findViewById(R.id.arrivalairport);
            TextView arrivalterminal = myView.findViewById(R.id.arrivalterminal);
            TextView arrivalhour = myView.findViewById(R.id.arrivalhour);
            arrivalhour.setTextColor(Color.parseColor(almacen.getColor()));


            companyname.setText(flightModel.getCompany());
            // Company and flight codes are written only when present. Otherwise the view keeps its
            // text from the layout instead of showing "null".
            if (flightModel.getCompanyCode() != null && !flightModel.getCompanyCode().equalsIgnoreCase("null")) {
                companycode.setText(flightModel.getCompanyCode());
            }
            if (flightModel.getFlightCode() != null && !flightModel.getFlightCode().equalsIgnoreCase("null")) {
                flightcode.setText(flightModel.getFlightCode());
            }
            confirmationnumbertext.setText(flightModel.getPnr());
            departuredate.setText(flightModel.getDepartureDate());
            // Picks the departure icon by transport type. "Ship", "Teleportation" and any unlisted
            // type leave the image from the layout untouched and without the event-color tint.
            switch (flightModel.getType()) {
                case "Air":
                    // The drawable is looked up by name at run time. getIdentifier returns 0 when
                    // no drawable has that name, and the getDrawable call that follows needs a
                    // real id.
                    int drawableResourceId = this.getResources().getIdentifier("@drawable/vuelosalida", null, this.getPackageName());
                    departureimage.setImageDrawable(getResources().getDrawable(drawableResourceId, getTheme()));
                    departureimage.setColorFilter(Color.parseColor(almacen.getEvento().getColor()));
                    break;
                case "Train":
                    int drawableResourceId2 = this.getResources().getIdentifier("@drawable/trensalida", null, this.getPackageName());
                    departureimage.setImageDrawable(getResources().getDrawable(drawableResourceId2, getTheme()));
                    departureimage.setColorFilter(Color.parseColor(almacen.getEvento().getColor()));
                    break;
                case "Bus":
                    int drawableResourceId3 = this.getResources().getIdentifier("@drawable/bussalida", null, this.getPackageName());
                    departureimage.setImageDrawable(getResources().getDrawable(drawableResourceId3, getTheme()));
                    departureimage.setColorFilter(Color.parseColor(almacen.getEvento().getColor()));
                    break;
                case "Ship":
                    break;
                case "Cab":
                    int drawableResourceId4 = this.getResources().getIdentifier("@drawable/cochesalida", null, this.getPackageName());
                    departureimage.setImageDrawable(getResources().getDrawable(drawableResourceId4, getTheme()));
                    departureimage.setColorFilter(Color.parseColor(almacen.getEvento().getColor()));
                    break;
                case "Teleportation":
                    break;
            }

            departureairport.setText(flightModel.getDepartureAirport());
            departureterminal.setText(flightModel.getDepartureTerminal());
            departurehour.setText(flightModel.getDepartureHour());
            arrivaldate.setText(flightModel.getArrivalDate());
            // Same type switch for the arrival side. Each type has its own arrival drawable, and
            // types with no case keep the layout image.
            switch (flightModel.getType()) {
                case "Air":
                    int drawableResourceId5 = this.getResources().getIdentifier("@drawable/vuelollegada", null, this.getPackageName());
                    arrivalimage.setImageDrawable(getResources().getDrawable(drawableResourceId5, getTheme()));
                    arrivalimage.setColorFilter(Color.parseColor(almacen.getEvento().getColor()));
                    break;
                case "Train":
                    int drawableResourceId6 = this.getResources().getIdentifier("@drawable/trenllegada", null, this.getPackageName());
                    arrivalimage.setImageDrawable(getResources().getDrawable(drawableResourceId6, getTheme()));
                    arrivalimage.setColorFilter(Color.parseColor(almacen.getEvento().getColor()));
                    break;
                case "Bus":
                    int drawableResourceId7 = this.getResources().getIdentifier("@drawable/busentrada", null, this.getPackageName());
                    arrivalimage.setImageDrawable(getResources().getDrawable(drawableResourceId7, getTheme()));
                    arrivalimage.setColorFilter(Color.parseColor(almacen.getEvento().getColor()));
                    break;
                case "Ship":
                    break;
                case "Cab":
                    int drawableResourceId8 = this.getResources().getIdentifier("@drawable/cochellegada", null, this.getPackageName());
                    arrivalimage.setImageDrawable(getResources().getDrawable(drawableResourceId8, getTheme()));
                    arrivalimage.setColorFilter(Color.parseColor(almacen.getEvento().getColor()));
                    break;
                case "Teleportation":
                    break;
            }

            arrivalairport.setText(flightModel.getArrivalAirport());
            arrivalterminal.setText(flightModel.getArrivalTerminal());
            arrivalhour.setText(flightModel.getArrivalHour());

            // The transfer panel belongs to the activity layout, not the page, so each loop pass
            // writes the same transfer data. The panel appears only when the server sent a
            // non-null name.
            if (nameTransfer != null && !nameTransfer.equalsIgnoreCase("null")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        persona.setVisibility(View.VISIBLE);
                        infoRecogida.setVisibility(View.VISIBLE);
                        imagenRecogida.setVisibility(View.VISIBLE);
                        infoText.setVisibility(View.VISIBLE);
                        mail.setVisibility(View.VISIBLE);

                        persona.setText(nameTransfer);
                        // The chat button appears only when Almacen reports chat as enabled;
                        // otherwise it keeps the visibility it already has.
                        if (almacen.isHabemusChat()) {
                            chat.setVisibility(View.VISIBLE);
                        }
                        infoRecogida.setText(getString(R.string.inforecogida));

                        if (phoneTransfer != null && !phoneTransfer.equalsIgnoreCase("null")) {
                            phone.setVisibility(View.VISIBLE);
                        }
                        if (mailTransfer != null && !mailTransfer.equalsIgnoreCase("null")) {
                            mail.setVisibility(View.VISIBLE);
                        } else {
                            mail.setVisibility(View.GONE);
                        }
                        // A picture URL is loaded through Picasso. Without one, a round black
                        // badge shows the first letter of the name, or nothing for an empty name.
                        if (imageTransfer != null && !imageTransfer.equalsIgnoreCase("null")) {
                            Picasso.get().load(Uri.parse(imageTransfer)).into(imagenRecogida);
                        } else {
                            TextDrawable drawable = TextDrawable.builder().buildRound(nameTransfer.substring(0, Math.min(1, nameTransfer.length())), Color.BLACK);
                            imagenRecogida.setImageDrawable(drawable);
                        }

                        imagenRecogida.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Opens the full-screen viewer only if one is not already showing.
                                // It receives imageTransfer as is, which may be "null" when the
                                // badge is shown.
                                if (!isImageShowing) {
                                    showImage(imageTransfer);
                                }
                            }
                        });
                        mail.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                sendEmail(mailTransfer);
                            }
                        });

                        chat.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Uses idUser as parsed from the transfer object; it is 0 when the
                                // server sent null.
                                CrearChat(idUser);
                            }
                        });

                        phone.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // ACTION_DIAL only fills the dialer with the number, so the user
                                // still has to confirm the call.
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                intent.setData(Uri.parse("tel:" + phoneTransfer));
                                startActivity(intent);
                            }
                        });
                    }
                });

            } else {
                // When there is no transfer contact, the panel's text and contact buttons are
                // hidden.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        persona.setVisibility(View.GONE);
                        infoRecogida.setVisibility(View.GONE);
                        infoText.setVisibility(View.GONE);
                        mail.setVisibility(View.GONE);
                        phone.setVisibility(View.GONE);
                    }
                });
            }

            // Adding the page and attaching the swipe listener are posted to the UI thread. Each
            // pass posts again, so the listener is set once per page with the same object.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    vFlipper.addView(myView);
                    vFlipper.setOnTouchListener(parentListener);
                }
            });
        }

        if (dialog.isShowing()){
            dialog.dismiss();
        }

    }

    /**
     * Opens a mail composer addressed to the transfer contact. The message/rfc822 type limits the
     * chooser to apps that handle email.
     */
    private void sendEmail(String mailTransfer) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTransfer});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "subject of email");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "body of email");
        try {
            // The chooser lets the user pick a mail app each time. If no activity can take the
            // intent, a toast replaces the crash.
            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(this, getString(R.string.nomailconfigured), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the given image URL in a full-screen zoomable PhotoView dialog. The flag set here
     * blocks a second dialog until the photo, the close button or the back key clears it.
     */
    public void showImage (String imageUrl) {
        isImageShowing = true;

        customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(true);
        // Touches outside do not close the dialog, but it stays cancelable, so the back key still
        // closes it.
        customDialog.setCanceledOnTouchOutside(false);
        customDialog.setContentView(R.layout.view_image_layout);
        customDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        final PhotoView photoView = customDialog.findViewById(R.id.imagen);
        final ImageView closeButton = customDialog.findViewById(R.id.closebutton);
        final ImageView download = customDialog.findViewById(R.id.downloadbutton);
        // The download button from the shared layout is hidden here, so this viewer only offers
        // zoom and close.
        download.setVisibility(View.GONE);
        Uri currentImage = Uri.parse(imageUrl);
        Picasso.get().load(currentImage).into(photoView);
        // Tapping the photo closes the viewer, and the close button does the same. Both clear
        // isImageShowing before dismissing.
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isImageShowing = false;
                customDialog.dismiss();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isImageShowing = false;
                customDialog.dismiss();
            }
        });
        // The back key cancels the viewer, which clears isImageShowing too.
        customDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                isImageShowing = false;
            }
        });
        customDialog.show();
    }


    /**
     * Reads "transfer" before the trip loop, so a response without a transfer object stops at the
     * catch with an empty list. A JSONException part-way through the trips returns the trips
     * already added.
     */
    private ArrayList<TravelModel> parseFlightJSON(String jsonString) {
        ArrayList<TravelModel> listTravel = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(jsonString);
            JSONArray dataArray = json.getJSONArray("data");
            JSONObject transfer = json.getJSONObject("transfer");
            // getString turns a JSON null into the text "null" rather than Java null, which is
            // what the "null" checks elsewhere in this class test for.
            imageTransfer = transfer.getString("image");
            nameTransfer = transfer.getString("name");
            phoneTransfer = transfer.getString("telephone");
            mailTransfer = transfer.getString("email");
            String idUserString = transfer.getString("idUser");
            // idUser is first read as a string to spot a JSON null, and only then read with
            // getInt. Without this step a null receiver would throw and drop the whole list.
            if (idUserString.equalsIgnoreCase("null")) {
                idUser = 0;
            } else {
                idUser = transfer.getInt("idUser");
            }

            // Each entry must carry every key read below; one missing key throws and ends the loop
            // at that point.
            for (int i=0;i<dataArray.length();i++) {
                JSONObject trip = dataArray.getJSONObject(i);
                TravelModel flightModel = new TravelModel();
                flightModel.setIdFlight(trip.getInt("idf"));
                flightModel.setIdItinerario(trip.getInt("idi"));
                flightModel.setType(trip.getString("type"));
                flightModel.setCompanyCode(trip.getString("companycode"));
                flightModel.setCompany(trip.getString("company"));
                flightModel.setFlightCode(trip.getString("flightCode"));
                flightModel.setPnr(trip.getString("PNR"));
                flightModel.setCity(trip.getString("city"));
                flightModel.setDepartureAirport(trip.getString("departureAirport"));
                flightModel.setDepartureAirportCode(trip.getString("departureAirportCode"));
                flightModel.setDepartureTerminal(trip.getString("departureTerminal"));
                flightModel.setDepartureDate(trip.getString("departureDate"));
                flightModel.setDepartureHour(trip.getString("departureHour"));
                flightModel.setArrivalAirport(trip.getString("arrivalAirport"));
                flightModel.setArrivalAirportCode(trip.getString("arrivalAirportCode"));
                flightModel.setArrivalTerminal(trip.getString("arrivalTerminal"));
                flightModel.setArrivalDate(trip.getString("arrivalDate"));
                flightModel.setArrivalHour(trip.getString("arrivalHour"));
                flightModel.setFlightStatus(trip.getString("flightStatus"));
                listTravel.add(flightModel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return listTravel;
    }

    /**
     * Registers a chat with the transfer contact as receiver through a multipart POST, then opens
     * ChatDetailActivity with the id the server returns. Unlike the trip fetch, the token and
     * device details go in form fields, not headers.
     */
    private void CrearChat(final int idUser) {

        final OkHttpClient client = new OkHttpClient();
        HttpUrl.Builder httpBuider = HttpUrl.parse(getString(R.string.createchaturl)).newBuilder();

        String url = httpBuider.build().toString();

        RequestBody formBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("token", almacen.getToken())
                .addFormDataPart("receiver", String.valueOf(idUser))
                .addFormDataPart("eid", String.valueOf(almacen.getEvento().getId()))
                .addFormDataPart("operatingsystem", "Android")
                .addFormDataPart("mobilemodel", Utils.getDeviceName())
                .addFormDataPart("mobileversion", String.valueOf(Utils.getAndroidVersion()))
                .build();

        Request request = new Request.Builder().post(formBody)
                .url(url)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), MyTravelActivity.this, MyTravelActivity.this);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    final String jsonString = response.body().string();
                    // Starts at 0 so a reply without a readable integer "data" field still opens
                    // the chat screen, with id 0.
                    int idChatServer = 0;
                    try {
                        JSONObject json = new JSONObject(jsonString);
                        idChatServer = json.getInt("data");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The chat id is saved in the application object before the chat screen
                    // starts, so it is available there as well as in the intent.
                    almacen.setIdChat(idChatServer);
                    Intent intent = new Intent(MyTravelActivity.this, ChatDetailActivity.class);
                    intent.putExtra("idchat", idChatServer);
                    intent.putExtra("image", imageTransfer);
                    intent.putExtra("speakerName", nameTransfer);
                    // The "previous" extra tells the chat screen which screen opened it.
                    intent.putExtra("previous", "mytravel");
                    startActivity(intent);
                } else {
                    // Error handling mirrors getTravelInformation: a session-expired body leads to
                    // login, and any other error shows the close dialog.
                    String message = response.body().string();
                    if (message.contains(getString(R.string.sessionexpired))){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogLogin(MyTravelActivity.this, MyTravelActivity.this);
                            }
                        });
                    }else{
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), MyTravelActivity.this, MyTravelActivity.this);
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp(){
        // Closes the activity when the up button is pressed.
        finish();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Drawable drawable = getResources().getDrawable(R.drawable.chat, getTheme());

        drawable.setColorFilter(new PorterDuffColorFilter(getColor(R.color.white), PorterDuff.Mode.MULTIPLY));
    }

    @Override
    protected void onResume() {
        super.onResume();
        Drawable drawable = getResources().getDrawable(R.drawable.chat, getTheme());

        drawable.setColorFilter(new PorterDuffColorFilter(getColor(R.color.frontcolor), PorterDuff.Mode.SRC_ATOP));
    }

}
