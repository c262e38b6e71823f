/*
 * Shows the hotel or hotels booked for the current event as swipeable pages, one page per hotel,
 * inside a DecentViewFlipper. onCreate shows a progress dialog and starts an OkHttp request. The
 * response is parsed by getHotelesFromJSON into Hotel objects, keeping only one language.
 * generateViews then builds each page in code and adds it to the flipper. All pages share one
 * touch listener: horizontal swipes move between pages and short taps become clicks. Clicks open a
 * description dialog, a full-screen image viewer (showImage), a maps intent or the phone dialer,
 * and the isImageShowing and isMapClicked flags keep a second viewer from opening.
 */
package beldedor.solutions.teva.activities.modules;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Picasso;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.components.DecentViewFlipper;
import beldedor.solutions.teva.model.Hotel;
import beldedor.solutions.teva.utils.Almacen;
import beldedor.solutions.teva.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotelActivity extends AppCompatActivity
{
    /**
     * Application object cast to Almacen; it supplies the toolbar colour, the current event (id
     * and card colour) and the session token sent with the request.
     */
    private Almacen almacen;

    /**
     * One-based index of the page the flipper shows, kept in step with showNext/showPrevious by
     * the swipe listener. It starts at 1 because the flipper starts on its first child.
     */
    private int pageIndex = 1;
    /**
     * Number of pages, set by generateViews to the hotel count. It stays 0 until then, so no swipe
     * advances while nothing is loaded.
     */
    private int totalPages;
    /**
     * X position at ACTION_DOWN, compared with the X at ACTION_UP to tell a swipe from a tap.
     */
    private float startX;
    private float startY;
    /**
     * Shared touch handler attached to the flipper, to every page image and to every card, so a
     * swipe starting anywhere on a page turns it.
     */
    private View.OnTouchListener parentListener;
    private DecentViewFlipper vFlipper;
    /**
     * Set while the full-screen image viewer is open, so a tap on the page image cannot open a
     * second one.
     */
    private boolean isImageShowing = false;
    /**
     * Guard for the map card; showImage sets it together with isImageShowing, and closing the
     * viewer clears both.
     */
    private boolean isMapClicked = false;
    /**
     * Progress dialog shown while the hotel request runs; it is dismissed when the first page is
     * added or the empty layout is shown.
     */
    private Dialog dialog;
    /**
     * Full-screen image viewer dialog created anew by each showImage call.
     */
    private Dialog customDialog;
    private ArrayList<Hotel> arrayHoteles;
    private ActionBar actionBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        // Builds the screen. The progress dialog and swipe listener must exist before the request
        // starts, because the network callback uses both.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hotel_layout);

        // Shown before the request so the user sees progress during the network round trip.
        ShowDialog();

        vFlipper = findViewById(R.id.vflipper);

        // The cast only works if the manifest declares Almacen as the application class; later
        // colour, event and token lookups depend on it.
        almacen=(Almacen)getApplication();

        parentListener=new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Only DOWN and UP matter. Intermediate MOVE events fall through, and the event is
                // still consumed by the return true below.
                switch (event.getActionMasked())
                {
                    // Records where the finger went down; only the horizontal distance is used to
                    // decide the gesture.
                    case (MotionEvent.ACTION_DOWN):
                        startX=event.getX();
                        startY=event.getY();
                        break;
                    case (MotionEvent.ACTION_UP):
                        float endX=event.getX();
                        float endY=event.getY();

                        // A leftward swipe of more than 10 pixels advances one page, unless the
                        // last page is already shown. Example: down at x=300 and up at x=120 gives
                        // a distance of 180, so with pageIndex 1 of 3 the flipper moves to page 2.
                        if((startX>endX)&&(startX-endX>10))
                        {
                            if (pageIndex < totalPages)
                            {
                                pageIndex++;
                                // Animations are set before every showNext because a right swipe
                                // may have replaced them with the right-moving pair.
                                vFlipper.setInAnimation(HotelActivity.this, R.anim.transition_in_left);
                                vFlipper.setOutAnimation(HotelActivity.this, R.anim.transition_out_left);
                                vFlipper.showNext();
                            }
                        }
                        else
                        {
                            // A leftward movement under 10 pixels counts as a tap, so the touched
                            // view's own click listener (image viewer, dialog, map, dialer) still
                            // runs even though this handler consumes the event.
                            if (((startX-endX)>0)&&(startX-endX)<10)
                                v.performClick();
                        }

                        // Absolute horizontal distance used for the rightward swipe test and the
                        // tap test below. A movement of exactly 10 pixels matches neither swipe
                        // nor tap and does nothing.
                        float abs=Math.abs(startX-endX);

                        // A rightward swipe of more than 10 pixels goes back one page, never below
                        // page 1. Example: down at x=100 and up at x=260 on page 2 shows page 1.
                        if((startX<endX)&&(abs>10))
                        {
                            if(pageIndex>1)
                            {
                                pageIndex--;
                                vFlipper.setInAnimation(HotelActivity.this, R.anim.transition_in_right);
                                vFlipper.setOutAnimation(HotelActivity.this, R.anim.transition_out_right);
                                vFlipper.showPrevious();
                            }
                        }
                        else
                        {
                            // A rightward movement under 10 pixels counts as a tap; a small
                            // leftward one was already taken as a tap above.
                            if((abs<10)&&(startX<endX))
                                v.performClick();
                        }

                        // A release at exactly the starting X is also treated as a tap.
                        if((startX-endX)==0)
                            v.performClick();

                        break;
                }
                // Always consumes the event, so views with this listener only see clicks through
                // the performClick calls above.
                return true;
            }
        };

        // Only requests when a connection is available; otherwise the close dialog from Utils is
        // shown, and the progress dialog opened above stays up behind it.
        if(Utils.isInternetAvailable(this))
            getHoteles();
        else
            Utils.ShowAlertDialogClose(getString(R.string.nointernet), this, this);

        Toolbar toolbar = findViewById(R.id.toolbar_top);
        // Toolbar colour comes from a colour string stored on the application object;
        // Color.parseColor throws IllegalArgumentException if that string is not a recognised
        // colour.
        toolbar.setBackgroundColor(Color.parseColor(almacen.getColor()));
        TextView tx=toolbar.findViewById(R.id.toolbar_title);
        ImageView flecha=toolbar.findViewById(R.id.flecha);
        tx.setText(getString(R.string.hotel));
        // The toolbar becomes the support action bar, with its built-in title hidden so only the
        // custom toolbar_title text shows.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        actionBar = getSupportActionBar();

        // The custom back arrow in the toolbar closes this screen.
        flecha.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
    }

    /**
     * Builds the progress dialog from the progressdialog layout and shows it at once, keeping it
     * in the dialog field so later code can dismiss it.
     */
    private void ShowDialog()
    {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(HotelActivity.this);
        mBuilder.setView(R.layout.progressdialog);
        dialog = mBuilder.create();
        dialog.show();
    }

    /**
     * Fetches the hotel list asynchronously. Success fills the flipper, an empty list swaps in an
     * empty-state layout, and errors show dialogs. Every UI change from the callback is posted
     * with runOnUiThread, because OkHttp calls its callbacks on a background thread.
     */
    private void getHoteles()
    {
        if (Utils.isInternetAvailable(this))
        {
            OkHttpClient client = new OkHttpClient();

            HttpUrl url=HttpUrl.parse(getString(R.string.hotelurl));
            // The builder adds no query parameters, so the request goes to the hotelurl resource
            // as HttpUrl parsed it.
            HttpUrl.Builder urlBuilder=url.newBuilder();
            String hotelurl=urlBuilder.build().toString();

            // The event id and session token go in request headers, along with the device OS,
            // model and Android version.
            Request request = new Request.Builder()
                    .addHeader("eid",String.valueOf(almacen.getEvento().getId()))
                    .addHeader("token",almacen.getToken())
                    .addHeader("operatingsystem","Android")
                    .addHeader("mobilemodel",Utils.getDeviceName())
                    .addHeader("mobileversion",String.valueOf(Utils.getAndroidVersion()))
                    .url(hotelurl)
                    .build();

            // enqueue runs the call off the main thread and returns at once; the results arrive in
            // the callbacks below.
            client.newCall(request).enqueue(new Callback()
            {
                @Override
                public void onFailure(Call call, IOException e)
                {
                    // Network failures, such as no route or a timeout, end with a close dialog on
                    // the UI thread.
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), HotelActivity.this, HotelActivity.this);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response)
                        throws IOException
                {
                    if (response.isSuccessful())
                    {
                        // The body can be read only once, so it is read into a string here before
                        // parsing.
                        String responseData = response.body().string();
                        // arrayHoteles is assigned on the OkHttp thread. getHotelesFromJSON never
                        // returns null, so the size check below is always safe.
                        arrayHoteles = getHotelesFromJSON(responseData);

                        // generateViews is called directly on the callback thread; it builds the
                        // views there and posts every attach to the UI thread.
                        if(arrayHoteles.size()>0)
                            generateViews(arrayHoteles);
                        else
                        {
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // With no hotels, the whole content view is replaced. The
                                    // toolbar is looked up and configured again because the new
                                    // layout brings its own toolbar and back arrow.
                                    setContentView(R.layout.emptytravels);
                                    Toolbar toolbar = findViewById(R.id.toolbar_top);
                                    toolbar.setBackgroundColor(Color.parseColor(almacen.getColor()));
                                    TextView tx=toolbar.findViewById(R.id.toolbar_title);
                                    tx.setText(getString(R.string.hotel));
                                    ImageView flecha=toolbar.findViewById(R.id.flecha);
                                    flecha.setOnClickListener(new View.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(View v)
                                        {
                                            finish();
                                        }
                                    });
                                    setSupportActionBar(toolbar);
                                    getSupportActionBar().setDisplayShowTitleEnabled(false);
                                    actionBar=getSupportActionBar();

                                    // This path never reaches generateViews, so the progress
                                    // dialog is dismissed here instead.
                                    if(dialog.isShowing())
                                        dialog.dismiss();
                                }
                            });
                        }
                    }
                    else
                    {
                        // On an HTTP error, the body text decides the dialog: if it contains the
                        // sessionexpired string, the login dialog is shown; otherwise the generic
                        // request-error dialog is shown.
                        String resp=response.body().string();
                        if (resp.contains(getString(R.string.sessionexpired)))
                        {
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    Utils.ShowAlertDialogLogin(HotelActivity.this, HotelActivity.this);
                                }
                            });
                        }
                        else
                        {
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), HotelActivity.this, HotelActivity.this);
                                }
                            });
                        }
                    }
                }
            });
        }
        else
            Utils.ShowAlertDialogClose(getString(R.string.nointernet), this, this);
    }

    /**
     * The lint suppression covers the literal view ids (1, 2, 3, …) passed to setId below.
     */
    @SuppressLint("ResourceType")
    private void generateViews(final ArrayList<Hotel> array)
    {
        // Caps forward swipes at the last page.
        totalPages=array.size();

        for (int i = 0; i < array.size(); i++)
        {
            final Hotel hotel = array.get(i);
            final RelativeLayout rl = new RelativeLayout(this);
            RelativeLayout.LayoutParams rlp =new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rl.setLayoutParams(rlp);

            final ImageView imagen=new ImageView(this);
            // The image is full screen width and a third of screen height; on a 1080x1920 screen
            // that is 1080x640 pixels.
            RelativeLayout.LayoutParams imageParams=new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels,(getResources().getDisplayMetrics().heightPixels/3));
            imageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            imagen.setLayoutParams(imageParams);
            imagen.setId(1);
            // Shares the swipe listener, so a swipe on the image turns the page and a tap reaches
            // the click listener below.
            imagen.setOnTouchListener(parentListener);
            rl.addView(imagen,imageParams);

            final Uri uri = Uri.parse(hotel.getImagen());

            // Picasso must be called on the main thread; the load is posted there because this
            // method runs on the OkHttp callback thread.
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    Picasso.get().load(uri).into(imagen);
                }
            });

            // A tap on the image opens it full screen, unless a viewer is already open.
            imagen.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if(!isImageShowing)
                        showImage(hotel.getImagen());
                }
            });

            /*Botón con el número de habitación*/
            Button button=new Button(this);
            Drawable draw=getDrawable(R.drawable.buttonshape3);
            // Tints the button shape with the event colour using PorterDuff SRC mode before it is
            // set as the background.
            draw.setColorFilter(new PorterDuffColorFilter(Color.parseColor(almacen.getEvento().getColor()),PorterDuff.Mode.SRC));
            button.setBackground(draw);
            button.setTextColor(getColor(R.color.white));
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 80);
            // Aligning right and top edges with the image (id 1) places the button at the image's
            // top-right corner.
            lp.addRule(RelativeLayout.ALIGN_RIGHT, imagen.getId());
            lp.addRule(RelativeLayout.ALIGN_TOP, imagen.getId());
            lp.setMargins(20,4,0,0);
            button.setPadding(20,0,20,0);
            button.setLayoutParams(lp);
            button.setId(1234);
            button.setAllCaps(false);

            // The room-number button is added only when the room number is non-empty, so pages
            // without a room show no button.
            if(!hotel.getnHab().equalsIgnoreCase(""))
            {
                button.setText(getString(R.string.habnum) + ": " + hotel.getnHab());
                rl.addView(button,lp);
            }

            /*Información del hotel*/
            final CardView cardView = new CardView(this);
            cardView.setId(2);
            RelativeLayout infoLayout = new RelativeLayout(this);
            RelativeLayout.LayoutParams cv = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(60, 60);

            /*Icono*/
            /*Nombre*/
            RelativeLayout.LayoutParams paramtitle = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // The info card (id 2) sits below the image; the later cards chain below it.
            cv.addRule(RelativeLayout.BELOW, imagen.getId());
            cv.setMargins(10, 10, 10, 10);
            cardView.setLayoutParams(cv);

            // The 60x60 icon parameters are centred vertically at the start of the card. The same
            // object is reused for the location icon further down.
            iconParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            iconParams.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
            iconParams.setMarginStart(20);
            ImageView promicon = new ImageView(this);
            promicon.setId(3);
            promicon.setBackground(getDrawable(R.drawable.info));
            infoLayout.addView(promicon,iconParams);

            TextView promtitle = new TextView(this);
            promtitle.setId(4);
            promtitle.setTextSize(17);
            promtitle.setText(getString(R.string.info));
            promtitle.setTypeface(promtitle.getTypeface(), Typeface.BOLD);

            paramtitle.addRule(RelativeLayout.END_OF, promicon.getId());
            paramtitle.setMarginStart(20);
            promtitle.setTextColor(getColor(R.color.white));
            infoLayout.addView(promtitle, paramtitle);

            final TextView tvNombre = new TextView(this);
            tvNombre.setText(getString(R.string.name) + ": ");
            tvNombre.setId(5);
            tvNombre.setTextColor(getColor(R.color.white));
            tvNombre.setTypeface(tvNombre.getTypeface(), Typeface.BOLD);
            RelativeLayout.LayoutParams titleparams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Rows are chained: the name label sits under the Info title, the check-in label under
            // the name value, and the check-out label under check-in. Each value sits to the end
            // of its label on the same baseline.
            titleparams1.addRule(RelativeLayout.BELOW, promtitle.getId());
            titleparams1.addRule(RelativeLayout.ALIGN_START, promtitle.getId());

            final TextView tvNameText = new TextView(this);
            tvNameText.setId(6);
            RelativeLayout.LayoutParams lpNombre = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lpNombre.addRule(RelativeLayout.END_OF, tvNombre.getId());
            lpNombre.addRule(RelativeLayout.ALIGN_BASELINE, tvNombre.getId());
            tvNameText.setText(hotel.getName());
            tvNameText.setTextColor(getColor(R.color.white));
            tvNameText.setLayoutParams(lpNombre);
            infoLayout.addView(tvNombre, titleparams1);
            infoLayout.addView(tvNameText, lpNombre);

            /*Entrada*/
            final TextView ingtitle = new TextView(this);
            ingtitle.setId(7);

            final TextView habdata = new TextView(this);
            habdata.setId(8);
            RelativeLayout.LayoutParams habitactrules = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            RelativeLayout.LayoutParams datahabrules = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);


            // The check-in label is anchored under the name value (id 6), not the name label, so
            // it stays clear if the value wraps taller.
            habitactrules.addRule(RelativeLayout.ALIGN_START, tvNombre.getId());
            habitactrules.addRule(RelativeLayout.BELOW, tvNameText.getId());


            datahabrules.addRule(RelativeLayout.END_OF, ingtitle.getId());
            datahabrules.addRule(RelativeLayout.ALIGN_BASELINE, ingtitle.getId());
            habdata.setLayoutParams(datahabrules);
            ingtitle.setTypeface(ingtitle.getTypeface(), Typeface.BOLD);
            ingtitle.setText(getString(R.string.checkin) + ": ");
            ingtitle.setLayoutParams(habitactrules);

            habdata.setText(hotel.getCheckIn());
            ingtitle.setTextColor(getColor(R.color.white));
            habdata.setTextColor(getColor(R.color.white));
            infoLayout.addView(ingtitle);
            infoLayout.addView(habdata);


            /*Salida*/
            final TextView outtitle = new TextView(this);
            outtitle.setId(9);
            final TextView outdata = new TextView(this);
            outdata.setId(10);
            final RelativeLayout.LayoutParams titleparams3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            final RelativeLayout.LayoutParams outdataParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            titleparams3.addRule(RelativeLayout.ALIGN_START, ingtitle.getId());
            titleparams3.addRule(RelativeLayout.BELOW, ingtitle.getId());

            outdataParams.addRule(RelativeLayout.END_OF, outtitle.getId());

            outdataParams.addRule(RelativeLayout.ALIGN_BASELINE, outtitle.getId());
            outdata.setLayoutParams(outdataParams);
            outtitle.setTypeface(outtitle.getTypeface(), Typeface.BOLD);
            outtitle.setText(getString(R.string.checkout) + ": ");
            outtitle.setLayoutParams(titleparams3);
            outdata.setText(hotel.getCheckOut());
            outtitle.setTextColor(getColor(R.color.white));
            outdata.setTextColor(getColor(R.color.white));
            infoLayout.addView(outtitle);
            infoLayout.addView(outdata);

            // All cards share a 30 radius, elevation 9 and the event colour as background, so the
            // white text reads on any event colour.
            cardView.setRadius(30);
            cardView.setCardBackgroundColor(Color.parseColor(almacen.getEvento().getColor()));
            cardView.setElevation(9);
            cardView.addView(infoLayout, cv);
            // Tapping the info card shows the hotel description in a dialog.
            cardView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    mostrarDialog(hotel.getDescription());
                }
            });
            // The card also takes the swipe listener, so swipes over it turn the page and taps
            // reach the click listener above.
            cardView.setOnTouchListener(parentListener);

            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    rl.addView(cardView, cv);
                }
            });

            /*Mapa*/
            final RelativeLayout mapLayout = new RelativeLayout(this);
            final CardView cardMapa = new CardView(this);
            cardMapa.setId(69);
            final RelativeLayout.LayoutParams cvMapa = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // The map card (id 69) goes directly under the info card.
            cvMapa.addRule(RelativeLayout.BELOW, cardView.getId());
            cvMapa.setMargins(10, 10, 10, 10);



            /*Icono*/
            final ImageView promicon3 = new ImageView(this);
            promicon3.setId(70);
            final RelativeLayout.LayoutParams paramicoMapa = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            paramicoMapa.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
            paramicoMapa.setMarginStart(20);
            promicon3.setLayoutParams(paramicoMapa);
            // Uses the platform's built-in map icon, not an app drawable.
            promicon3.setBackground(getDrawable(android.R.drawable.ic_dialog_map));
            mapLayout.addView(promicon3, paramicoMapa);

            final TextView promtitle3 = new TextView(this);
            promtitle3.setId(71);
            promtitle3.setTypeface(promtitle3.getTypeface(), Typeface.BOLD);
            promtitle3.setTextColor(getColor(R.color.white));
            promtitle3.setText(getString(R.string.map));
            promtitle3.setTextSize(17);
            RelativeLayout.LayoutParams paramtitle3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            paramtitle3.addRule(RelativeLayout.END_OF, promicon3.getId());
            paramtitle3.setMarginStart(20);
            promtitle3.setLayoutParams(paramtitle3);
            mapLayout.addView(promtitle3, paramtitle3);

            final TextView mapHint = new TextView(this);
            final RelativeLayout.LayoutParams mapHintParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);

            mapHintParams.addRule(RelativeLayout.ALIGN_START, promtitle3.getId());
            mapHintParams.addRule(RelativeLayout.BELOW, promtitle3.getId());
            mapHint.setText(getString(R.string.pushtoviewmap));
            mapHint.setTextColor(getColor(R.color.white));

            mapLayout.addView(mapHint, mapHintParams);

            cardMapa.addView(mapLayout);
            cardMapa.setRadius(30);
            cardMapa.setCardBackgroundColor(Color.parseColor(almacen.getEvento().getColor()));
            cardMapa.setElevation(9);

            // Opens the map image in the full-screen viewer. isMapClicked is set before showImage,
            // so a second tap before the viewer appears does nothing.
            cardMapa.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if(!isMapClicked)
                    {
                        isMapClicked=true;
                        showImage(hotel.getMap());
                    }
                }
            });

            cardMapa.setOnTouchListener(parentListener);

            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    rl.addView(cardMapa, cvMapa);
                }
            });

            // Hotels with an empty map string keep the card in the tree but hidden with GONE.
            if((hotel.getMap().equalsIgnoreCase("")))
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        cardMapa.setVisibility(View.GONE);
                    }
                });


            /*Ubicación*/
            final RelativeLayout locationLayout = new RelativeLayout(this);
            final CardView cardView3 = new CardView(this);
            cardView3.setId(17);
            final RelativeLayout.LayoutParams cv3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The location card goes under the info card when the map card is hidden, and under
            // the map card otherwise. The rule is added in a posted runnable that runs before the
            // posted addView of this card, so the anchor is set when the card is attached.
            if((hotel.getMap().equalsIgnoreCase("")))
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        cv3.addRule(RelativeLayout.BELOW, cardView.getId());
                    }
                });
            else
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        cv3.addRule(RelativeLayout.BELOW, cardMapa.getId());
                    }
                });


            cv3.setMargins(10, 10, 10, 10);



            /*Icono*/
            final ImageView promicon2 = new ImageView(this);
            promicon2.setId(11);
            // Reuses the info icon's 60x60 parameters, so both icons get the same size and
            // position in their cards.
            promicon2.setLayoutParams(iconParams);
            promicon2.setBackground(getDrawable(R.drawable.ubicacionblanco));
            locationLayout.addView(promicon2, iconParams);




            final TextView promtitle2 = new TextView(this);
            promtitle2.setId(12);
            promtitle2.setTypeface(promtitle2.getTypeface(), Typeface.BOLD);
            promtitle2.setTextColor(getColor(R.color.white));
            promtitle2.setText(getString(R.string.location));
            promtitle2.setTextSize(17);
            paramtitle3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            paramtitle3.addRule(RelativeLayout.END_OF, promicon2.getId());
            paramtitle3.setMarginStart(20);
            promtitle2.setLayoutParams(paramtitle3);
            locationLayout.addView(promtitle2, paramtitle3);

            final TextView openInMaps = new TextView(this);
            openInMaps.setId(13);
            openInMaps.setTextColor(getColor(R.color.white));
            openInMaps.setText(getString(R.string.openingm));
            final RelativeLayout.LayoutParams openInMapsParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            openInMapsParams.addRule(RelativeLayout.BELOW, promtitle2.getId());
            openInMapsParams.addRule(RelativeLayout.ALIGN_START, promtitle2.getId());
            openInMaps.setLayoutParams(openInMapsParams);

            locationLayout.addView(openInMaps, openInMapsParams);

            final TextView locationText = new TextView(this);
            locationText.setId(14);
            RelativeLayout.LayoutParams locationTextParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            locationTextParams.addRule(RelativeLayout.BELOW, openInMaps.getId());
            // Shows the raw location text under the opening caption. When a view is added with
            // addView(view, params), the params given to addView are the ones the view keeps.
            locationText.setText(hotel.getLocation());
            locationText.setTextColor(getColor(R.color.white));
            locationTextParams.addRule(RelativeLayout.ALIGN_START, promtitle2.getId());
            locationText.setLayoutParams(openInMapsParams);

            locationLayout.addView(locationText, locationTextParams);

            // Tapping the location card opens a maps app with a geo query; spaces become '+', so
            // "Calle Mayor 1" becomes geo:0,0?q=Calle+Mayor+1. If starting that intent throws, for
            // example when no app handles geo URIs, a toast is shown and the same query is opened
            // as a Google Maps web link instead.
            cardView3.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        String address = hotel.getLocation().replace(" ","+");
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + address));
                        startActivity(intent);
                    }
                    catch(Exception e)
                    {
                        Toast.makeText(HotelActivity.this, getString(R.string.nogooglemaps), Toast.LENGTH_LONG).show();
                        String address = hotel.getLocation().replace(" ","+");
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?q=" + address));
                        startActivity(intent);
                    }
                }
            });


            cardView3.setRadius(30);
            cardView3.setCardBackgroundColor(Color.parseColor(almacen.getEvento().getColor()));
            cardView3.setElevation(9);
            cardView3.addView(locationLayout);

            cardView3.setOnTouchListener(parentListener);

            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    rl.addView(cardView3, cv3);
                }
            });

            /*Medio transporte*/
            final RelativeLayout transportLayout = new RelativeLayout(this);
            final CardView cardView4 = new CardView(this);
            cardView4.setId(40);
            final RelativeLayout.LayoutParams cv4 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // The transport card (id 40) sits under the location card, whichever anchor the
            // location card itself got.
            cv4.addRule(RelativeLayout.BELOW, cardView3.getId());
            cv4.setMargins(10, 10, 10, 10);



            /*Icono*/
            final ImageView promicon5 = new ImageView(this);
            promicon5.setId(41);
            promicon5.setBackground(getDrawable(R.drawable.ubicacionblanco));

            RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(60,60);
            lp5.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
            lp5.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            lp5.setMargins(20,0,0,0);
            transportLayout.addView(promicon5,lp5);

            final TextView promtitle5 = new TextView(this);
            promtitle5.setId(42);
            promtitle5.setTextColor(getColor(R.color.white));
            promtitle5.setText(getString(R.string.nearestransport));
            RelativeLayout.LayoutParams parampromtitle5 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            promtitle5.setLayoutParams(parampromtitle5);
            promtitle5.setTextSize(17);
            promtitle5.setTypeface(promtitle5.getTypeface(),Typeface.BOLD);
            parampromtitle5.addRule(RelativeLayout.END_OF,promicon5.getId());
            parampromtitle5.setMarginStart(20);
            transportLayout.addView(promtitle5,parampromtitle5);

            final TextView placetransport = new TextView(this);
            placetransport.setId(43);
            placetransport.setText(hotel.getNameTransportation());
            placetransport.setTextColor(getColor(R.color.white));
            RelativeLayout.LayoutParams transportParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            transportParams.addRule(RelativeLayout.BELOW, promtitle5.getId());
            transportParams.addRule(RelativeLayout.ALIGN_START, promtitle5.getId());
            placetransport.setLayoutParams(transportParams);

            // Opens the transport location the same way as the location card: geo query first, web
            // maps link on failure.
            cardView4.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        String address = hotel.getLocationTransport().replace(" ","+");
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + address));
                        startActivity(intent);
                    }
                    catch(Exception e)
                    {
                        Toast.makeText(HotelActivity.this, getString(R.string.nogooglemaps), Toast.LENGTH_LONG).show();
                        String address = hotel.getLocationTransport().replace(" ","+");
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?q=" + address));
                        startActivity(intent);
                    }
                }
            });



            transportLayout.addView(placetransport, transportParams);

            cardView4.setRadius(30);
            cardView4.setCardBackgroundColor(Color.parseColor(almacen.getEvento().getColor()));
            cardView4.setElevation(9);
            cardView4.addView(transportLayout);
            cardView4.setOnTouchListener(parentListener);
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    rl.addView(cardView4, cv4);
                }
            });

            // The card is hidden when the transport name is null or the literal text "null".
            // org.json's getString turns a JSON null into that text, so a null name_transport
            // field from the server lands here.
            if(hotel.getNameTransportation()==null||hotel.getNameTransportation().equalsIgnoreCase("null"))
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        cardView4.setVisibility(View.GONE);
                    }
                });

            /*Contacto*/
            final RelativeLayout contactLayout = new RelativeLayout(this);
            final CardView cardView2 = new CardView(this);
            cardView2.setId(15);
            final RelativeLayout.LayoutParams cv2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // The contact card (id 15) is last in the chain, anchored under the transport card id.
            cv2.addRule(RelativeLayout.BELOW, cardView4.getId());
            cv2.setMargins(10, 10, 10, 10);



            /*Icono*/
            final ImageView promicon4 = new ImageView(this);
            promicon4.setId(16);
            promicon4.setBackground(getDrawable(R.drawable.telefono));
            RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(60,60);
            lp4.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
            lp4.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            lp4.setMargins(20,0,0,0);
            contactLayout.addView(promicon4, lp4);

            final TextView promtitle4 = new TextView(this);
            final RelativeLayout.LayoutParams contactTitleParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            promtitle4.setId(19);
            promtitle4.setTextColor(getColor(R.color.white));
            promtitle4.setText(getString(R.string.contacto));
            promtitle4.setLayoutParams(contactTitleParams);
            promtitle4.setTextSize(17);
            promtitle4.setTypeface(promtitle4.getTypeface(),Typeface.BOLD);
            contactTitleParams.addRule(RelativeLayout.END_OF,promicon4.getId());
            contactTitleParams.setMarginStart(20);
            contactLayout.addView(promtitle4, contactTitleParams);

            final TextView contacttitle2 = new TextView(this);
            contacttitle2.setId(18);
            contacttitle2.setText(hotel.getContact());
            contacttitle2.setTextColor(getColor(R.color.white));
            RelativeLayout.LayoutParams phoneParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            phoneParams.addRule(RelativeLayout.BELOW, promtitle4.getId());
            phoneParams.addRule(RelativeLayout.ALIGN_START, promtitle4.getId());
            contacttitle2.setLayoutParams(phoneParams);
            // ACTION_DIAL only opens the dialer with the contact number filled in; the user still
            // has to place the call, so no call permission is needed.
            cardView2.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:"+hotel.getContact()));
                    startActivity(callIntent);
                }
            });

            contactLayout.addView(contacttitle2, phoneParams);

            // An email view is added under the phone number only when the email is non-null and
            // not the text "NULL" or "null".
            if(hotel.getEmail()!=null)
            {
                if ((!hotel.getEmail().equals("NULL"))&&(!hotel.getEmail().equals("null")))
                {
                    TextView correo = new TextView(this);
                    RelativeLayout.LayoutParams correorules = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    correorules.addRule(RelativeLayout.BELOW, contacttitle2.getId());
                    correorules.addRule(RelativeLayout.ALIGN_START, contacttitle2.getId());
                    correo.setText(hotel.getEmail());
                    correo.setTextColor(getColor(R.color.white));
                    correo.setLayoutParams(correorules);
                    contactLayout.addView(correo, correorules);

                }
            }

            cardView2.setRadius(30);
            cardView2.setCardBackgroundColor(Color.parseColor(almacen.getEvento().getColor()));
            cardView2.setElevation(9);
            cardView2.addView(contactLayout);

            cardView2.setOnTouchListener(parentListener);
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    rl.addView(cardView2, cv2);
                }
            });

            // Posted after all card attaches for this hotel, so the page is complete when it joins
            // the flipper. The progress dialog is dismissed on the first page; the null and
            // isShowing checks make later pages skip it.
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    vFlipper.addView(rl);
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();

                    // The flipper gets the swipe listener too, so swipes on empty page areas also
                    // turn pages.
                    vFlipper.setOnTouchListener(parentListener);
                }
            });
        }
    }

    /**
     * Parses the response into hotels for one language and never returns null. The JSON must be an
     * object with a "data" array whose entries each carry a "language" field. If any key is
     * missing, the JSONException is only printed, and the list holds the hotels parsed before the
     * failure, possibly none, which leads to the empty-state screen.
     */
    private ArrayList<Hotel> getHotelesFromJSON(String js)
    {
        ArrayList<Hotel> rsp=new ArrayList<>();
        JSONObject hoteles=null;
        JSONArray array=null;

        try
        {
            hoteles=new JSONObject(js);
            array=hoteles.getJSONArray("data");

            // Compares the device locale's language code with each entry's language field.
            String language= getResources().getConfiguration().locale.getLanguage();
            String deflang=getString(R.string.defaultlanguage);

            boolean languageFound=false;

            // First pass: checks whether any entry matches the device language. If none does, the
            // defaultlanguage resource is used. Example: device "fr" with entries in "es" and "en"
            // and default "es" keeps only the "es" entries; device "en" keeps the "en" ones.
            for(int i=0;i<array.length();i++)
            {
                JSONObject item = array.getJSONObject(i);
                if(item.getString("language").equals(language))
                    languageFound=true;
            }

            if(!languageFound)
                language=deflang;

            // Second pass: builds a Hotel from every entry in the chosen language, so one hotel
            // listed in several languages yields one page per language actually chosen.
            for(int i=0;i<array.length();i++)
            {
                JSONObject item = array.getJSONObject(i);

                if(item.getString("language").equals(language))
                {
                    Hotel h = new Hotel();
                    h.setName(item.getString("name"));
                    h.setId(item.getInt("id"));
                    h.setEid(item.getInt("eid"));
                    h.setLocation(item.getString("location"));
                    h.setCheckIn(item.getString("check_in"));
                    h.setCheckOut(item.getString("check_out"));
                    h.setContact(item.getString("contact"));
                    h.setEmail(item.getString("email"));
                    h.setImagen(item.getString("image"));
                    h.setMap(item.getString("map"));
                    h.setNameTransportation(item.getString("name_transport"));
                    h.setLocationTransport(item.getString("location_transport"));
                    h.setDescription(item.getString("description"));
                    // Every field is read with getString/getInt, so all of these keys are
                    // required; one missing key ends parsing for this and all later entries.
                    h.setnHab(item.getString("roomnumber"));
                    rsp.add(h);
                }
            }
        }
        catch(JSONException e1)
        {e1.printStackTrace();}
        return rsp;
    }

    /**
     * Shows the given text in a platform AlertDialog titled with the description string; the OK
     * button only dismisses it.
     */
    private void mostrarDialog(String texto)
    {
        final android.app.AlertDialog.Builder alert=new android.app.AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.description));
        alert.setMessage(texto);

        alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
                dialog.dismiss();
            }
        });

        alert.show();
    }

    /**
     * Opens a full-screen translucent dialog showing the image at url in a zoomable PhotoView
     * loaded by Picasso. Both guard flags are set at the start and cleared when the image or the
     * close button is tapped or the back key closes the viewer.
     */
    public void showImage(String url)
    {
        isImageShowing=true;
        isMapClicked=true;
        customDialog=new Dialog(this,R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(true);
        // Touches outside do not close the viewer, because the window fills the screen and taps
        // should reach the image.
        customDialog.setCanceledOnTouchOutside(false);
        customDialog.setContentView(R.layout.view_image_layout);
        // Stretches the dialog window to the whole screen; this is done after setContentView so
        // the window already has its content.
        customDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);

        PhotoView image=customDialog.findViewById(R.id.imagen);
        ImageView closebutton=customDialog.findViewById(R.id.closebutton);
        ImageView downloadbutton=customDialog.findViewById(R.id.downloadbutton);

        // The layout's download button is hidden here, so this viewer only shows and zooms the
        // image.
        downloadbutton.setVisibility(View.GONE);

        Uri uri = Uri.parse(url);
        Picasso.get().load(uri).into(image);

        // A tap on the image itself also closes the viewer, resetting both flags so the image or
        // map can be opened again.
        image.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                isImageShowing=false;
                isMapClicked=false;
                customDialog.dismiss();
            }
        });

        closebutton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                isImageShowing=false;
                isMapClicked=false;
                customDialog.dismiss();
            }
        });

        // The back key cancels the viewer, which clears both flags as well.
        customDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                isImageShowing=false;
                isMapClicked=false;
            }
        });
        customDialog.show();
    }

    /**
     * Navigating up closes this activity.
     */
    @Override
    public boolean onSupportNavigateUp()
    {
        finish();
        return super.onSupportNavigateUp();
    }
}
