/*
 * Shows the current event's agenda as a four-column grid of dates. onCreate shows a progress
 * dialog and builds the toolbar, then starts the agenda request; onResume starts it again. The
 * request runs on an OkHttp background thread. Its callback parses the JSON into Agenda objects
 * for one language and stores them in the Almacen application object. It then hops to the UI
 * thread either to attach a FechasAdapter, or to swap in an empty-state layout when nothing
 * matched. Failures and expired sessions end in alert dialogs from Utils instead of a list.
 */
package beldedor.solutions.teva.activities.modules;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.adapters.FechasAdapter;
import beldedor.solutions.teva.model.Agenda;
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

public class Agendav2 extends AppCompatActivity {

    private ActionBar actionBar;
    private Almacen almacen;
    /**
     * Written on the OkHttp callback thread by obtenerAgenda and then handed to FechasAdapter in
     * populateLayout; it is replaced, not appended to, on every response.
     */
    private ArrayList<Agenda> listAgenda;
    private RecyclerView rView;
    /**
     * Progress dialog created in onCreate before any request is sent, so it is never null by the
     * time a response arrives; only the list and empty-state paths dismiss it.
     */
    private Dialog dialog;
    private OkHttpClient cliente;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_agenda_layout);
        // The dialog is shown before the layout is wired, so it covers the whole load, including
        // the time the request takes.
        ShowDialog();

        // The Application object is the shared store: it supplies the token, the event, the theme
        // colour, and receives the parsed agenda.
        almacen = (Almacen) getApplication();
        cliente = new OkHttpClient();
        rView = findViewById(R.id.fechas);
        rView.setHasFixedSize(true);
        // Four dates per row; setHasFixedSize above is allowed because item changes never resize
        // the RecyclerView itself.
        GridLayoutManager lManager = new GridLayoutManager(this.getApplicationContext(),4);
        rView.setLayoutManager(lManager);

        // Without a connection no request is made and the closing alert is the only outcome, so
        // the progress dialog stays up under it.
        if(Utils.isInternetAvailable(this)){
            obtenerAgenda();
        }else{
            Utils.ShowAlertDialogClose(getString(R.string.nointernet),this,this);
        }

        Toolbar toolbar = findViewById(R.id.toolbar_top);
        // almacen.getColor() must be a string Color.parseColor accepts, for example "#RRGGBB";
        // anything else throws IllegalArgumentException and onCreate fails.
        toolbar.setBackgroundColor(Color.parseColor(almacen.getColor()));
        TextView titulo = toolbar.findViewById(R.id.toolbar_title);
        titulo.setText(getString(R.string.planning));
        ImageView backButton = toolbar.findViewById(R.id.flecha);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        setSupportActionBar(toolbar);
        // The built-in title is hidden because the toolbar_title TextView set above already shows
        // the heading.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        actionBar = getSupportActionBar();
    }

    private void ShowDialog(){
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setView(R.layout.progressdialog);
        dialog = alert.create();
        dialog.show();
    }

    /**
     * Sends a GET to the agenda URL with the session and device data in headers, then handles
     * success, empty result, session expiry and other errors asynchronously.
     */
    private void obtenerAgenda(){
        OkHttpClient httpClient = new OkHttpClient();
        // No query parameters are added, so the URL is just the string resource after HttpUrl
        // parsing; a resource that HttpUrl.parse rejects yields null and this line throws.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(getString(R.string.obteneragenda)).newBuilder();
        String url = urlBuilder.build().toString();
        // All request data travels in headers: the session token, the event id from
        // almacen.getEvento(), and OS, model and Android version for the server.
        Request request = new Request.Builder()
                .addHeader("token",almacen.getToken())
                .addHeader("eid",String.valueOf(almacen.getEvento().getId()))
                .addHeader("operatingsystem","Android")
                .addHeader("mobilemodel", Utils.getDeviceName())
                .addHeader("mobileversion",String.valueOf(Utils.getAndroidVersion()))
                .url(url)
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp calls onFailure and onResponse on a background thread, so every view or
                // dialog change is posted with runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.ShowAlertDialogClose(getString(R.string.errorinrequest),Agendav2.this,Agendav2.this);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.isSuccessful()){
                    // A response body can be read only once, so it is kept in a local before
                    // parsing.
                    String json = response.body().string();
                    listAgenda = getAgendaFromJSON(json);
                    // The store is updated even when the list is empty, so other screens reading
                    // Almacen see the cleared agenda.
                    almacen.setDatosAgenda(listAgenda);
                    // populateLayout is called from this background thread; it does its own
                    // runOnUiThread for the view work.
                    if(listAgenda.size()>0){
                        populateLayout();
                    }else{
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // setContentView replaces the whole view tree, so the toolbar,
                                // title, back arrow and action bar from onCreate are gone and must
                                // be found and wired again on the new layout.
                                setContentView(R.layout.emptytravels);
                                Toolbar toolbar = findViewById(R.id.toolbar_top);
                                toolbar.setBackgroundColor(Color.parseColor(almacen.getColor()));
                                TextView titulo = toolbar.findViewById(R.id.toolbar_title);
                                titulo.setText(getString(R.string.planning));
                                ImageView backButton = toolbar.findViewById(R.id.flecha);
                                backButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        finish();
                                    }
                                });
                                setSupportActionBar(toolbar);
                                getSupportActionBar().setDisplayShowTitleEnabled(false);
                                actionBar = getSupportActionBar();
                                // The empty state dismisses the progress dialog here because
                                // populateLayout is not reached on this path.
                                if(dialog.isShowing()){
                                    dialog.dismiss();
                                }
                            }
                        });
                    }
                }else {
                    // An expired session is detected by the error body containing the
                    // sessionexpired string; it leads to the login dialog instead of the generic
                    // closing error.
                    if(response.body().string().contains(getString(R.string.sessionexpired))){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogLogin(Agendav2.this,Agendav2.this);
                            }
                        });
                    }else{
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogClose(getString(R.string.errorinrequest),Agendav2.this,Agendav2.this);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * The adapter is built on the caller's thread from the already-filled listAgenda; only
     * setAdapter and the dialog dismissal need the UI thread.
     */
    private void populateLayout(){
        final FechasAdapter adapter = new FechasAdapter(listAgenda,almacen,this);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rView.setAdapter(adapter);
                if(dialog!=null && dialog.isShowing()){
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Turns the server JSON into Agenda objects, keeping only the entries in one language. If any
     * entry matches the device locale's language it uses that language; otherwise it uses the
     * defaultlanguage resource. Example: locale "fr" with entries only in "es" and "en" keeps just
     * the entries whose language equals defaultlanguage. A JSONException stops parsing and returns
     * whatever was added up to that point.
     */
    private ArrayList<Agenda> getAgendaFromJSON(String json){
        ArrayList<Agenda> listadoAgenda = new ArrayList<>();
        try {
            JSONObject root = new JSONObject(json);
            JSONArray data = root.getJSONArray("data");
            String language;
            String defaultlanguage = getString(R.string.defaultlanguage);
            //noinspection deprecation
            language = this.getResources().getConfiguration().locale.getLanguage();
            // Set to true as soon as one entry's language equals the device language; it decides
            // whether the fallback below applies.
            boolean deviceLanguageFound = false;
            for (int i = 0; i < data.length(); i++) {
                JSONObject actualData = data.getJSONObject(i);
                if(actualData.getString("language").equals(language)){
                    deviceLanguageFound = true;
                }
            }
            if(!deviceLanguageFound){
                language = defaultlanguage;
            }
            // A second pass is needed because the language can only be chosen after every entry
            // has been checked.
            for (int i = 0; i < data.length(); i++) {
                JSONObject actualData = data.getJSONObject(i);
                if(actualData.getString("language").equals(language)){
                    Agenda agenda = new Agenda();
                    agenda.setId(actualData.getInt("id"));
                    agenda.setEventId(actualData.getInt("eid"));
                    agenda.setLanguage(actualData.getString("language"));
                    agenda.setTitle(actualData.getString("title"));
                    agenda.setDescription(actualData.getString("description"));
                    agenda.setLocation(actualData.getString("location"));
                    agenda.setDate(actualData.getString("date"));

                    // start and end are nested objects, each with date, timezone_type and
                    // timezone; a missing one throws and ends the parse.
                    JSONObject start = actualData.getJSONObject("start");
                    agenda.setStartDate(start.getString("date"));
                    agenda.setStartDateTimezoneType(start.getInt("timezone_type"));
                    agenda.setStartDateTimeZone(start.getString("timezone"));

                    JSONObject end = actualData.getJSONObject("end");
                    agenda.setEndDate(end.getString("date"));
                    agenda.setEndDateTimezoneType(end.getInt("timezone_type"));
                    agenda.setEndDateTimezone(end.getString("timezone"));

                    agenda.setButtonName(actualData.getString("buttonname"));
                    agenda.setButtonUrl(actualData.getString("buttonurl"));

                    agenda.setSpeakersId(actualData.getString("speakersId"));
                    agenda.setSpeakersName(actualData.getString("speakersName"));
                    agenda.setSpeakerLastName(actualData.getString("speakersLastName"));
                    agenda.setSpeakersCompany(actualData.getString("speakersCompany"));
                    agenda.setRating(actualData.getString("rating"));
                    agenda.setComments(actualData.getString("comments"));

                    agenda.setSpeakersImage(actualData.getString("speakersImage"));
                    agenda.setLocationImage(actualData.getString("locationImage"));
                    // locationName is optional. When it is present but empty or the literal text
                    // "null", the plain location field is used instead. When the key is absent,
                    // setLocationName is never called.
                    if(actualData.has("locationName")){
                        if(actualData.getString("locationName")==null || actualData.getString("locationName").equalsIgnoreCase("") || actualData.getString("locationName").equalsIgnoreCase("null")){
                            agenda.setLocationName(actualData.getString("location"));
                        }else{
                            agenda.setLocationName(actualData.getString("locationName"));
                        }
                    }
                    if(actualData.has("locationId")){
                        // Same rule for locationId: empty or "null" becomes 0, otherwise the value
                        // must parse as an int or a JSONException ends the parse.
                        if(actualData.getString("locationId")==null || actualData.getString("locationId").equalsIgnoreCase("") || actualData.getString("locationId").equalsIgnoreCase("null")){
                            agenda.setLocationId(0);
                        }else{
                            agenda.setLocationId(actualData.getInt("locationId"));
                        }
                    }
                    // The dates array and the event-level fields sit at the root, not per entry,
                    // so each Agenda gets its own full copy of the same dates list, event name and
                    // questions flag.
                    JSONArray datesArray = root.getJSONArray("dates");
                    ArrayList<String> dates = new ArrayList<>();
                    for (int j = 0; j < datesArray.length(); j++) {
                        dates.add(datesArray.getString(j));
                    }
                    agenda.setDates(dates);

                    agenda.setEventName(root.getString("evento"));
                    agenda.setQuestions(root.getBoolean("questions"));
                    // askView and starsView are per entry and decide whether that item shows its
                    // ask button and its rating stars.
                    agenda.setShowButton(actualData.getBoolean("askView"));
                    agenda.setShowStars(actualData.getBoolean("starsView"));
                    listadoAgenda.add(agenda);
                }
            }
        } catch (JSONException e) {
            // Errors are only logged; the caller then gets a shorter or empty list and may show
            // the empty-state screen.
            e.printStackTrace();
        }
        return listadoAgenda;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The same connectivity check as in onCreate, so coming back to the screen with a
        // connection reloads the agenda from the server.
        if (Utils.isInternetAvailable(this)) {
            obtenerAgenda();
        }else{
            Utils.ShowAlertDialogClose(getString(R.string.nointernet),this,this);
        }
    }
}
