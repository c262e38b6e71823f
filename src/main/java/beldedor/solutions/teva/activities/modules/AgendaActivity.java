/*
 * Shows an event's agenda as swipeable pages, one page per date. onCreate shows a progress dialog
 * and, when online, obtenerAgenda fetches the agenda on an OkHttp background thread.
 * getAgendaFromJSON turns the reply into Agenda objects for a single language. populateLayout
 * groups those objects by date, inflates one page per date, posts each view to the UI thread and
 * then jumps to today's page. One touch listener, shared by the flipper and the views inside it,
 * turns horizontal drags into page flips and keeps pageIndex in step; each session row can also
 * send a star rating or a typed question as a multipart POST.
 */
package beldedor.solutions.teva.activities.modules;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.amulyakhare.textdrawable.TextDrawable;
import com.aurelhubert.simpleratingbar.SimpleRatingBar;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.uncopt.android.widget.text.justify.JustifiedTextView;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.components.DecentViewFlipper;
import beldedor.solutions.teva.model.Agenda;
import beldedor.solutions.teva.utils.Almacen;
import beldedor.solutions.teva.utils.Utils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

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
 * Its fields are written from two threads: listAgenda, totalPages, numberOfDays, index and ll are
 * set inside populateLayout, which runs on the OkHttp callback thread, while pageIndex and the
 * touch coordinates change on the UI thread during gestures.
 */
public class AgendaActivity extends AppCompatActivity {

    /**
     * Holds one inflated page per entry in the server's date list, in that list's order, so a
     * child's position matches its date's position.
     */
    private DecentViewFlipper vFlipper;
    private RelativeLayout rl;
    private ArrayList<Agenda> listAgenda;
    private LinearLayout ll;
    private Almacen almacen;
    private OkHttpClient cliente;
    private ActionBar actionBar;
    /**
     * The X values come from getX, relative to the touched view, and the Y values from getRawY,
     * relative to the screen; endX starts at startX on ACTION_DOWN and follows ACTION_MOVE.
     */
    private float startX, endX, startY, endY;
    private Dialog dialog;
    /**
     * The page currently shown, counted from 1, kept between 1 and totalPages; it changes by one
     * on every showNext or showPrevious the listener and the jump to today perform.
     */
    private int pageIndex = 1;
    /**
     * 999 means today's date was not found in numberOfDays; any other value is the position of
     * its page, which counts the pages of dates without sessions too.
     */
    private int index = 999;
    /**
     * The number of pages, taken from the date list of the first parsed item.
     */
    private int totalPages;
    /**
     * Shared by the flipper, each page's row container and the location and description texts, so
     * a drag that starts on any of them still flips pages.
     */
    private View.OnTouchListener parentListener;
    /**
     * Only dates that have at least one session, in page order; a date with no sessions still gets
     * a page but is absent here.
     */
    private ArrayList<String> numberOfDays;
    private String fechaDeHoy;
    /**
     * Recreated on every tap of a question button, so this field always holds the most recently
     * opened question dialog.
     */
    private Dialog customDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agenda_layout);
        // Shown before any network work so it covers the wait; it is dismissed either at the end
        // of populateLayout or in the empty-agenda branch.
        ShowDialog();
        vFlipper= findViewById(R.id.vflipper);
        rl= findViewById(R.id.rl);
        almacen= (Almacen) getApplication();
        // This client serves the rating and question POSTs; obtenerAgenda builds a separate client
        // of its own.
        cliente=new OkHttpClient();
        // Decides between previous page, next page and tap by comparing horizontal travel with
        // vertical travel and with a minimum distance.
        parentListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getActionMasked drops the pointer index, so the cases match the same way with
                // one finger or several.
                switch (event.getActionMasked()){
                    case MotionEvent.ACTION_DOWN:
                        startX = event.getX();
                        endX = event.getX();
                        startY=event.getRawY();
                        break;

                    case MotionEvent.ACTION_UP:
                        // A negative startX-endX means the finger ended to the right of where it
                        // started, which this branch treats as a request for the previous page.
                        if(startX-endX<0){
                            float deltaX=Math.abs(startX-endX);
                            float deltaY=Math.abs(event.getRawY()-startY);
                            // For example, a drag from x=200 to x=260 with 20 px of vertical
                            // travel gives deltaX=60, which flips the page.
                            if(deltaX>deltaY && deltaX>30){
                                // On the first page a rightward drag does nothing, which keeps
                                // pageIndex at 1 or above.
                                if(pageIndex>1){
                                    pageIndex--;
                                    // The animations are set again before every flip, so the slide
                                    // direction always matches the drag direction.
                                    vFlipper.setInAnimation(AgendaActivity.this,R.anim.transition_in_right);
                                    vFlipper.setOutAnimation(AgendaActivity.this,R.anim.transition_out_right);
                                    vFlipper.showPrevious();

                                }
                            }
                        }
                        else{
                            // Reached for a leftward drag or for no horizontal movement at all; a
                            // qualifying drag here moves to the next page.
                            float deltaX=Math.abs(startX-endX);
                            float deltaY=Math.abs(event.getRawY()-startY);
                            if(deltaX>deltaY && deltaX>30){
                                // On the last page a leftward drag does nothing, which keeps
                                // pageIndex no higher than totalPages.
                                if(pageIndex<totalPages){
                                    pageIndex++;
                                    vFlipper.setInAnimation(AgendaActivity.this,R.anim.transition_in_left);
                                    vFlipper.setOutAnimation(AgendaActivity.this,R.anim.transition_out_left);
                                    vFlipper.showNext();

                                }
                            }
                            else if(startX-endX>=0){
                                // Inside this else, startX-endX is never negative, so a horizontal
                                // travel under 30 px counts as a tap. performClick is the only way
                                // click listeners run on these views, because this listener
                                // consumes every event; this is how a tap on a location reaches
                                // LocationDetailActivity.
                                if(startX-endX<30){
                                    v.performClick();
                                }
                            }
                        }

                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Records the latest position; ACTION_UP and ACTION_CANCEL measure
                        // horizontal travel against this value.
                        endX=event.getX();
                        endY=event.getRawY();
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        // A cancelled gesture, for example one taken over by a parent view, runs
                        // the same page-flip logic with a 15 px threshold and never treats it as a
                        // tap.
                        if(startX-endX<0){
                            float deltaX=Math.abs(startX-endX);
                            float deltaY=Math.abs(event.getRawY()-startY);
                            if(deltaX>deltaY && deltaX>15){
                                if(pageIndex>1){
                                    pageIndex--;
                                    vFlipper.setInAnimation(AgendaActivity.this,R.anim.transition_in_right);
                                    vFlipper.setOutAnimation(AgendaActivity.this,R.anim.transition_out_right);
                                    vFlipper.showPrevious();

                                }
                            }
                        }
                        else{
                            float deltaX=Math.abs(startX-endX);
                            float deltaY=Math.abs(event.getRawY()-startY);
                            if(deltaX>deltaY && deltaX>15){
                                if(pageIndex<totalPages){
                                    pageIndex++;
                                    vFlipper.setInAnimation(AgendaActivity.this,R.anim.transition_in_left);
                                    vFlipper.setOutAnimation(AgendaActivity.this,R.anim.transition_out_left);
                                    vFlipper.showNext();

                                }
                            }
                        }
                        break;
                    default:
                        break;

                }
                // Returning true consumes every event, so the views' own touch handling, including
                // built-in clicks, never runs; clicks reach them only through performClick above.
                return true;
            }
        };
        // With no connection the request is never made, and the no-internet alert is shown in
        // place of the agenda.
        if(Utils.isInternetAvailable(this)){
            obtenerAgenda();
        }else{
            Utils.ShowAlertDialogClose(getString(R.string.nointernet),this,this);

        }
        // Uses a custom title TextView and back arrow inside the toolbar; the arrow finishes the
        // activity.
        Toolbar toolbar = findViewById(R.id.toolbar_top);
        TextView toolbarTitle= toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setTextColor(getColor(R.color.black));
        toolbarTitle.setText(getString(R.string.planning));
        ImageView flecha= toolbar.findViewById(R.id.flecha);
        flecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AgendaActivity.this.finish();
            }
        });
        setSupportActionBar(toolbar);
        // The built-in action bar title is hidden so only the custom toolbar_title text shows.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        actionBar = getSupportActionBar();
    }
    /**
     * Builds the indeterminate progress dialog from a layout and stores it in dialog, so other
     * methods can dismiss it later.
     */
    private void ShowDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(R.layout.progressdialog);
        dialog=builder.create();
        dialog.show();
    }
    /**
     * Sends the authenticated GET for the current event's agenda, then routes the reply to the
     * populated, empty or error views.
     */
    private void obtenerAgenda() {
        OkHttpClient cliente = new OkHttpClient();
        // The URL comes straight from a string resource, with no query parameters; the token and
        // event id are sent as headers.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(getString(R.string.obteneragenda)).newBuilder();
        String url = urlBuilder.build().toString();
        Request request = new Request.Builder()
                .addHeader("token",almacen.getToken())
                .addHeader("eid",String.valueOf(almacen.getEvento().getId()))
                .addHeader("operatingsystem", "Android")
                .addHeader("mobilemodel",Utils.getDeviceName())
                .addHeader("mobileversion",String.valueOf(Utils.getAndroidVersion()))
                .url(url).build();
        // enqueue runs both callbacks on an OkHttp worker thread, which is why every UI change
        // below is posted with runOnUiThread.
        cliente.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.ShowAlertDialogClose(getString(R.string.errorinrequest),AgendaActivity.this,AgendaActivity.this);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.isSuccessful()){
                    // The body can be read only once, so it is kept in json for logging and
                    // parsing.
                    String json=response.body().string();
                    Log.i("DevLog",json);
                    listAgenda=getAgendaFromJSON(json);
                    if(listAgenda.size()>0){
                        // Called on the worker thread; populateLayout posts its own view
                        // attachments to the UI thread.
                        populateLayout(listAgenda);
                    }
                    else{
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Replaces the whole content view, which removes the old toolbar,
                                // so the toolbar and back arrow are found and wired again on the
                                // new layout.
                                setContentView(R.layout.emptytravels);
                                Toolbar toolbar = findViewById(R.id.toolbar_top);
                                toolbar.setBackgroundColor(getColor(R.color.frontcolor));
                                TextView toolbarTitle= toolbar.findViewById(R.id.toolbar_title);
                                toolbarTitle.setText(getString(R.string.planning));
                                toolbarTitle.setTextColor(getColor(R.color.black));
                                ImageView flecha= toolbar.findViewById(R.id.flecha);
                                flecha.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        AgendaActivity.this.finish();
                                    }
                                });
                                setSupportActionBar(toolbar);
                                getSupportActionBar().setDisplayShowTitleEnabled(false);
                                actionBar = getSupportActionBar();
                                // This branch never reaches populateLayout, so the progress dialog
                                // has to be closed here.
                                if (dialog.isShowing()){
                                    dialog.dismiss();
                                }
                            }
                        });
                    }
                }
                else{

                    // A failed reply whose body contains the sessionexpired string sends the user
                    // to the login alert; every other failure shows the generic request error.
                    String respuesta=response.body().string();
                    if(respuesta.contains(getString(R.string.sessionexpired))) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogLogin(AgendaActivity.this, AgendaActivity.this);
                            }
                        });
                    }else{
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogClose(getString(R.string.errorinrequest),AgendaActivity.this,AgendaActivity.this);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Builds all agenda pages from the parsed list. It runs on the background callback thread, so
     * it inflates views there and posts each insertion into the live hierarchy to the UI thread.
     */
    private void populateLayout(ArrayList<Agenda> listAgenda) {

        if(listAgenda.size()>0){
            LayoutInflater inflater;
            ArrayList<ArrayList<Agenda>> existingDates=new ArrayList<>();
            // Every item gets the same root-level dates array from the parser, so reading the
            // first item's list is enough.
            totalPages=listAgenda.get(0).getDates().size();
            ArrayList<String> fechas;
            inflater= LayoutInflater.from(this);
            // Groups sessions by exact date string. For dates [A, B, C] and sessions dated A, A,
            // C, existingDates becomes [[s1, s2], [], [s3]], numberOfDays becomes [A, C], and
            // three pages are built, the B page with no rows.
            for(int i=0;i<listAgenda.get(0).getDates().size();i++){
                fechas = new ArrayList<>();
                ArrayList sesionesDelDia=new ArrayList();
                fechas.add(listAgenda.get(0).getDates().get(i));

                for(int j=0;j<listAgenda.size();j++){
                    Agenda agen= listAgenda.get(j);
                    if(agen.getDate().equals(fechas.get(0))){
                        sesionesDelDia.add(agen);
                    }

                }
                existingDates.add(sesionesDelDia);
            }
            numberOfDays=new ArrayList<>();
            for(int i=0;i<existingDates.size();i++){
                if(existingDates.get(i).size()>0){
                    numberOfDays.add(existingDates.get(i).get(0).getDate());
                }
            }
            // A page is inflated for every date, including dates with no sessions, so the
            // flipper's child count equals totalPages.
            for (int i=0;i<existingDates.size();i++){

                ArrayList<Agenda> sesionesDelDia=existingDates.get(i);
                // Inflated with no parent; the page is attached to the flipper later on the UI
                // thread.
                View pagina=inflater.inflate(R.layout.agenda_page,null);
                ll= pagina.findViewById(R.id.ll);
                TextView tvFecha=pagina.findViewById(R.id.date);
                TextView tvEvento=pagina.findViewById(R.id.eventname);
                ImageView linea=pagina.findViewById(R.id.line);
                // Every coloured element on the page and its rows takes the event's colour string
                // from almacen, parsed with Color.parseColor.
                linea.setBackgroundColor(Color.parseColor(almacen.getColor()));
                for(int j=0;j<sesionesDelDia.size();j++){
                    Agenda agenda=sesionesDelDia.get(j);
                    // The page header takes its date and event name from each row in turn, and all
                    // rows of a page carry the same values, so the last row's values stay.
                    tvFecha.setText(existingDates.get(i).get(j).getDate());
                    tvEvento.setText(existingDates.get(i).get(j).getEventName());
                    View item=inflater.inflate(R.layout.agenda_item_new,null);

                    TextView timein= item.findViewById(R.id.timein);
                    timein.setTextColor(Color.parseColor(almacen.getColor()));
                    TextView timeout= item.findViewById(R.id.timeout);
                    timeout.setTextColor(Color.parseColor(almacen.getColor()));
                    TextView title= item.findViewById(R.id.eventtitle);
                    title.setTextColor(Color.parseColor(almacen.getColor()));
                    TextView location= item.findViewById(R.id.location);
                    location.setTextColor(Color.parseColor(almacen.getColor()));
                    JustifiedTextView subtitle= item.findViewById(R.id.eventsubtitle);
                    subtitle.setTextColor(Color.parseColor(almacen.getColor()));
                    SimpleRatingBar srb= item.findViewById(R.id.ratingbar);
                    final ImageView avatar=item.findViewById(R.id.imagen);
                    TextView speaker=item.findViewById(R.id.speaker);
                    speaker.setTextColor(Color.parseColor(almacen.getColor()));
                    TextView speakersubtitle=item.findViewById(R.id.speakersubtitle);
                    speakersubtitle.setTextColor(Color.parseColor(almacen.getColor()));
                    Button askquestion=item.findViewById(R.id.askbutton);
                    askquestion.setBackgroundColor(Color.parseColor(almacen.getColor()));
                    ImageView arrow= item.findViewById(R.id.arrow);
                    // Start and end times are shown as HH:mm through obtenerHora, or as empty text
                    // when parsing fails.
                    timein.setText(obtenerHora(agenda.getStartDate()));
                    timeout.setText(obtenerHora(agenda.getEndDate()));
                    title.setText(agenda.getTitle());
                    // The literal text "null" is checked because JSONObject.getString returns
                    // "null" for a JSON null value.
                    if(agenda.getLocationName()!=null && !agenda.getLocationName().equalsIgnoreCase("null")){
                        location.setText(agenda.getLocationName());
                        // The swipe listener is attached to the text so drags that begin on it
                        // still flip pages; a tap on it becomes performClick.
                        location.setOnTouchListener(parentListener);
                    }
                    if(!agenda.getDescription().equalsIgnoreCase("null")){
                        subtitle.setText(agenda.getDescription());
                        subtitle.setOnTouchListener(parentListener);
                    }


                    // A "null" or empty rating shows zero stars; any other value is parsed as a
                    // whole number of stars.
                    if(agenda.getRating().equals("null") || agenda.getRating().equals("") || agenda.getRating()==null){
                        srb.setRating(0);
                    }else{
                        srb.setRating(Integer.parseInt(agenda.getRating()));
                    }
                    // The parser stores 0 when locationId is empty or "null", so only a real id
                    // makes the location open LocationDetailActivity.
                    if(agenda.getLocationId()!=0){
                        location.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(AgendaActivity.this, LocationDetailActivity.class);
                                intent.putExtra("locationId",agenda.getLocationId());
                                startActivity(intent);
                            }
                        });
                    }
                    // Each star change is sent to the server at once; the bar is updated locally
                    // before the request, and a successful reply changes nothing further.
                    srb.setListener(new SimpleRatingBar.SimpleRatingBarListener() {
                        @Override
                        public void onValueChanged(int rating) {
                            srb.setRating(rating);
                            HttpUrl.Builder urlBuilder = HttpUrl.parse(getString(R.string.sendratingurl)).newBuilder();
                            String url = urlBuilder.build().toString();
                            // The token goes both in this form body and in the request header,
                            // together with the session id and the chosen star count.
                            MultipartBody formBody = new MultipartBody.Builder()
                                    .setType(MultipartBody.FORM)
                                    .addFormDataPart("aid",String.valueOf(agenda.getId()))
                                    .addFormDataPart("rate",String.valueOf(rating))
                                    .addFormDataPart("token",almacen.getToken())
                                    .addFormDataPart("operatingsystem","Android")
                                    .addFormDataPart("mobilemodel",Utils.getDeviceName())
                                    .addFormDataPart("mobileversion",String.valueOf(Utils.getAndroidVersion()))
                                    .build();
                            Request request = new Request.Builder()
                                    .addHeader("token",almacen.getToken())
                                    .post(formBody)
                                    .url(url).build();
                            // Uses the shared field client rather than a new one.
                            cliente.newCall(request).enqueue(new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Utils.ShowAlertDialogClose(getString(R.string.errorinrequest),AgendaActivity.this,AgendaActivity.this);
                                        }
                                    });
                                }



                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    // Only failures are reported; here the session-expired check
                                    // needs the body to equal the resource string exactly, while
                                    // the agenda load only needs the body to contain it.
                                    if(!response.isSuccessful()){
                                        String respuesta=response.body().string();
                                        if(respuesta.equals(getString(R.string.sessionexpired))) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Utils.ShowAlertDialogLogin(AgendaActivity.this, AgendaActivity.this);
                                                }
                                            });
                                        }else{
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Utils.ShowAlertDialogClose(getString(R.string.errorinrequest),AgendaActivity.this,AgendaActivity.this);
                                                }
                                            });
                                        }
                                    }
                                }
                            });


                        }
                    });

                    // For a session with a speaker, the avatar is the speaker's image when one is
                    // given, otherwise a round badge.
                    if(agenda.getSpeakersName()!=null && !agenda.getSpeakersName().equals("null")){
                        if(agenda.getSpeakersImage()!=null && !agenda.getSpeakersImage().equals("null")) {
                            final Uri imagenSpeaker = Uri.parse(agenda.getSpeakersImage());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Glide is started on the UI thread; the circle crop makes the
                                    // speaker image round.
                                    Glide.with(AgendaActivity.this).load(imagenSpeaker)
                                            .apply(RequestOptions.bitmapTransform(new CircleCrop())).into(avatar);
                                }
                            });

                        }
                        else{
                            // With no image, the badge shows the first letter of the speaker's
                            // last name, if any, on the event colour.
                            String letra=agenda.getSpeakerLastName().substring(0,Math.min(1,agenda.getSpeakerLastName().length()));
                            Drawable drawable=TextDrawable.builder().buildRound(letra,Color.parseColor(almacen.getColor()));
                            avatar.setImageDrawable(drawable);
                        }
                    }
                    // Without a speaker name, both speaker lines are hidden so the row collapses.
                    if(agenda.getSpeakersName()!=null && !agenda.getSpeakersName().equals("null")){
                        speaker.setText(agenda.getSpeakersName());
                        if(agenda.getSpeakersCompany()!=null && !agenda.getSpeakersCompany().equalsIgnoreCase("null")){
                            speakersubtitle.setText(agenda.getSpeakersCompany());
                        }
                    }
                    else{
                        speaker.setVisibility(View.GONE);
                        speakersubtitle.setVisibility(View.GONE);
                    }

                    // Opens the question dialog bound to this session's id.
                    askquestion.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShowDialog(agenda.getId());
                        }
                    });
                    // The event-level questions flag hides every ask button; when it is on, each
                    // session's own askView flag decides.
                    if(!agenda.isQuestions()){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                askquestion.setVisibility(View.GONE);
                            }
                        });

                    }else{
                        if(!agenda.isShowButton()){
                            askquestion.setVisibility(View.GONE);
                        }
                    }
                    // The per-session starsView flag hides the rating bar, which also stops any
                    // rating from being sent for that session.
                    if(!agenda.isShowStars()){
                        srb.setVisibility(View.GONE);
                    }
                    ImageView separador=item.findViewById(R.id.separador);
                    separador.setBackgroundColor(Color.parseColor(almacen.getColor()));
                    // A final copy of this page's container, so the posted Runnable adds the row to
                    // this page even after ll moves on to the next one.
                    final LinearLayout ll1=ll;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Rows reach the page's container on the UI thread in list order, and
                            // the swipe listener covers the empty area between rows.
                            ll1.addView(item);
                            ll1.setOnTouchListener(parentListener);
                        }
                    });
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Pages are added in date order, so the flipper's child positions follow
                        // the server's date list.
                        vFlipper.addView(pagina);
                        vFlipper.setOnTouchListener(parentListener);
                        try {
                            // After each page is added, the UI thread is paused for 500 ms.
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });


            }
        }
        // The progress dialog is closed here, after the page insertions have been posted, on the
        // thread that ran populateLayout.
        if (dialog.isShowing()){
            dialog.dismiss();
        }
        // Today's date from Utils.getFecha is compared case-insensitively with each date string
        // that has sessions.
        fechaDeHoy=Utils.getFecha();
        if (numberOfDays.size()!=0){
            // The loop does not stop at a match; if a date string repeats, the last match is kept.
            // Its page is its position in the server's date list.
            for(int p=0;p<numberOfDays.size();p++){
                if(fechaDeHoy.equalsIgnoreCase(numberOfDays.get(p))){
                    index=listAgenda.get(0).getDates().indexOf(numberOfDays.get(p));
                }
            }
        }
        // Skipped when today was not found (999) or is already the first page. For index 2, the
        // runnable calls showNext twice and pageIndex goes from 1 to 3.
        if(index!=999 && index != 0){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for(int i=0;i<index;i++){
                        pageIndex++;
                        vFlipper.showNext();
                    }
                }
            });
        }

    }

    /**
     * Shows a modal dialog for typing a question about session aid; OK sends it and Cancel just
     * closes the dialog.
     */
    private void ShowDialog(final int aid) {
        customDialog=new Dialog(this,R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so back or an outside tap cannot close it; only the two buttons can.
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.ask_question_layout);
        Button okbutton= customDialog.findViewById(R.id.okbutton);
        Button cancelbutton=customDialog.findViewById(R.id.cancelbutton);
        final EditText editText=customDialog.findViewById(R.id.question);
        okbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is closed before the request, but editText still holds its text, so
                // the question can be read after dismiss.
                customDialog.dismiss();
                HttpUrl.Builder urlBuilder = HttpUrl.parse(getString(R.string.sendquestionurl)).newBuilder();
                String url = urlBuilder.build().toString();
                // The text is sent exactly as typed, even when empty; the token travels only in
                // the header.
                MultipartBody formBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("aid",String.valueOf(aid))
                        .addFormDataPart("question",editText.getText().toString())
                        .build();
                Request request = new Request.Builder()
                        .addHeader("token",almacen.getToken())
                        .post(formBody)
                        .url(url).build();
                cliente.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogClose(getString(R.string.errorinrequest),AgendaActivity.this,AgendaActivity.this);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Success shows a long toast; a failure whose body exactly equals the
                        // session-expired string leads to the login alert, and any other failure
                        // to the generic error.
                        if(response.isSuccessful()){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(AgendaActivity.this, getString(R.string.questionsent), Toast.LENGTH_LONG).show();
                                }
                            });

                        }else{
                            String respuesta=response.body().string();
                            if(respuesta.equals(getString(R.string.sessionexpired))) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Utils.ShowAlertDialogLogin(AgendaActivity.this, AgendaActivity.this);
                                    }
                                });
                            }else{
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Utils.ShowAlertDialogClose(getString(R.string.errorinrequest),AgendaActivity.this,AgendaActivity.this);
                                    }
                                });
                            }
                        }
                    }
                });
            }
        });
        cancelbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
            }
        });
        customDialog.show();

    }

    /**
     * Turns a server timestamp into "HH:mm". A time part of 09:05:00.000000 gives "09:05"; on a
     * parse failure the stack trace is printed and an empty string is returned.
     */
    private String obtenerHora(String startDate) {
        // The pattern ends at the seconds: parse ignores the server's six-digit fraction, which a
        // millisecond field would read as up to 999999 ms. The time is read in the device's
        // default time zone.
        SimpleDateFormat formato= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar gc= GregorianCalendar.getInstance();
        String hora="";
        try {
            gc.setTime(formato.parse(startDate));
            hora=hourMinuteZero(gc.get(Calendar.HOUR_OF_DAY),gc.get(Calendar.MINUTE));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return hora;

    }
    /**
     * Pads each part to two digits with a leading zero when it is below 10: (9, 5) gives "09:05"
     * and (14, 30) gives "14:30".
     */
    public static String hourMinuteZero(int hours, int minute) {

        String hour, minutes;

        //hour
        if(hours>=10) {
            hour = Integer.toString(hours);
        } else {
            hour = String.format("0%s",Integer.toString(hours));
        }

        //min
        if(minute>=10) {
            minutes = Integer.toString(minute);
        } else {
            minutes = String.format("0%s",Integer.toString(minute));
        }

        //time result
        return(hour+":"+minutes);
    }
    /**
     * Parses the response into sessions in a single language. The device language is used if any
     * item in "data" has it, otherwise the defaultlanguage resource; items in other languages are
     * skipped.
     */
    private ArrayList<Agenda> getAgendaFromJSON(String json){
        ArrayList<Agenda> list=new ArrayList<>();
        try {
            JSONObject root=new JSONObject(json);
            JSONArray vector=root.getJSONArray("data");
            JSONObject object;
            Agenda agenda;
            String language;
            // This is the language code of the configuration locale, compared with each item's
            // "language" by exact string match.
            language=getResources().getConfiguration().locale.getLanguage();
            String supportedLanguage=getString(R.string.defaultlanguage);
            boolean isSupported=false;
            // The first pass only checks whether the device language appears anywhere; the second
            // pass builds the items.
            for(int j=0;j<vector.length();j++){
                object=vector.getJSONObject(j);
                if(object.getString("language").equals(language)){
                    isSupported=true;
                }
            }
            // When the device language is absent, the items tagged with the default language are
            // used, and the result is empty if none carry that tag either.
            if(isSupported==false){
                language=supportedLanguage;
            }
            for(int i=0;i<vector.length();i++){
                object=vector.getJSONObject(i);
                if(object.getString("language").equals(language)){
                    agenda=new Agenda();
                    agenda.setId(object.getInt("id"));
                    agenda.setEventId(object.getInt("eid"));
                    agenda.setLanguage(object.getString("language"));
                    agenda.setTitle(object.getString("title"));
                    agenda.setDescription(object.getString("description"));
                    agenda.setLocation(object.getString("location"));
                    agenda.setDate(object.getString("date"));
                    JSONObject start=object.getJSONObject("start");
                    agenda.setStartDate(start.getString("date"));
                    agenda.setStartDateTimezoneType(start.getInt("timezone_type"));
                    agenda.setStartDateTimeZone(start.getString("timezone"));
                    JSONObject end=object.getJSONObject("end");
                    agenda.setEndDate(end.getString("date"));
                    agenda.setEndDateTimezoneType(end.getInt("timezone_type"));
                    agenda.setEndDateTimezone(end.getString("timezone"));
                    agenda.setButtonName(object.getString("buttonname"));
                    agenda.setButtonUrl(object.getString("buttonurl"));
                    agenda.setSpeakersId(object.getString("speakersId"));
                    agenda.setSpeakersName(object.getString("speakersName"));
                    agenda.setSpeakerLastName(object.getString("speakersLastName"));
                    agenda.setSpeakersCompany(object.getString("speakersCompany"));
                    agenda.setRating(object.getString("rating"));
                    agenda.setComments(object.getString("comments"));
                    agenda.setSpeakersImage(object.getString("speakersImage"));
                    agenda.setLocationImage(object.getString("locationImage"));
                    // A locationName that is empty or "null" falls back to the plain location
                    // field; if the key is missing, no location name is set.
                    if(object.has("locationName")){
                        if(object.getString("locationName")!=null && !object.getString("locationName").equalsIgnoreCase("") && !object.getString("locationName").equalsIgnoreCase("null")){
                            agenda.setLocationName(object.getString("locationName"));
                        }
                        else{
                            agenda.setLocationName(object.getString("location"));
                        }
                    }
                    // locationId is read as a string first so that empty or "null" values become 0
                    // instead of making getInt throw.
                    if(object.has("locationId")){
                        if(object.getString("locationId")!=null && !object.getString("locationId").equalsIgnoreCase("") && !object.getString("locationId").equalsIgnoreCase("null")){
                            agenda.setLocationId(object.getInt("locationId"));
                        }
                        else{
                            agenda.setLocationId(0);
                        }
                    }
                    // The root "dates" array is parsed again for each item, so each Agenda gets
                    // its own copy of the same list.
                    JSONArray arrayDias=root.getJSONArray("dates");
                    ArrayList<String> fechas=new ArrayList<>();
                    for(int k=0;k<arrayDias.length();k++){
                        fechas.add(arrayDias.getString(k));
                    }
                    agenda.setDates(fechas);
                    agenda.setEventName(root.getString("evento"));
                    // questions and the event name come from the root object, while askView and
                    // starsView come from each item.
                    agenda.setQuestions(root.getBoolean("questions"));
                    agenda.setShowButton(object.getBoolean("askView"));
                    agenda.setShowStars(object.getBoolean("starsView"));
                    list.add(agenda);
                }

            }

        } catch (JSONException e) {
            // Any missing or mistyped key ends parsing there; sessions added before it are kept,
            // so the caller may get a partial or empty list.
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Handles the toolbar's up action by finishing the activity before the superclass runs.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }
}
