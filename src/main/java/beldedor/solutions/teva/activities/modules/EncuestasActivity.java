/*
 * Shows the current event's polls in a vertical list fetched from a remote service. onCreate
 * builds the list and the themed toolbar, opens a blocking progress dialog and calls getEncuestas.
 * getEncuestas sends an OkHttp request carrying the event id and session token. Its response
 * callback parses the body with getPollsFromJSON into arrayEncuestas, then either hands that list
 * to generateLayout or swaps the screen for an empty-state layout. Network callbacks run off the
 * main thread, so view changes are posted through runOnUiThread, and the progress dialog is
 * dismissed on every path, before any error alert.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.adapters.EncuestasAdapter;
import beldedor.solutions.teva.model.PollModel;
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

/**
 * Actividad que carga dentro de la seccion de Encuestas de un evento.
 */
public class EncuestasActivity extends AppCompatActivity {

    private ActionBar actionBar;
    private LinearLayoutManager lManager;
    private RecyclerView rView;
    private Almacen almacen;
    /**
     * Rebuilt from scratch on every successful response; the adapter receives this same list
     * instance.
     */
    private ArrayList<PollModel> arrayEncuestas;
    /**
     * Progress dialog opened in onCreate; it must exist before getEncuestas runs because every
     * path of its reply closes it.
     */
    private Dialog dialog;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.polls_layout);

        // Shown before the layout setup so it covers the whole load; the error paths close it
        // before showing their own alert.
        ShowDialog();

        rView = findViewById(R.id.rview);
        rView.setHasFixedSize(true);
        lManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rView.setLayoutManager(lManager);

        // The application object holds the shared state read here: the event, the session token
        // and the theme color.
        almacen = (Almacen)getApplication();

        Toolbar toolbar = findViewById(R.id.toolbar_top);
        // The color string comes from Almacen and is parsed at runtime, so it must be in a form
        // Color.parseColor accepts, such as "#RRGGBB", or this throws IllegalArgumentException.
        toolbar.setBackgroundColor(Color.parseColor(almacen.getColor()));
        TextView title = toolbar.findViewById(R.id.toolbar_title);
        title.setText(getString(R.string.polls));
        ImageView flecha = toolbar.findViewById(R.id.flecha);
        flecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The toolbar becomes the action bar only after its views are wired; the default title is
        // hidden because the custom toolbar_title view shows the text.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        actionBar = getSupportActionBar();

        // Se carga la lisata de encuestas.
        getEncuestas();



    }


    /*
     *   Muestra el dialog para las operaciones que consumen del RWS
     */

    private void ShowDialog(){
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(EncuestasActivity.this);
        builder.setView(R.layout.progressdialog);
        dialog = builder.create();
        dialog.show();
    }

    private void getEncuestas(){
        OkHttpClient httpClient = new OkHttpClient();

        // HttpUrl.parse returns null for a malformed resource string, which would fail on
        // newBuilder; no query parameters are added, so the builder only normalises the URL.
        HttpUrl.Builder builder = HttpUrl.parse(getString(R.string.encuestasgeturl)).newBuilder();

        String url = builder.build().toString();

        // All request context travels in headers rather than in the URL: the event id selects
        // which polls are returned and the token authenticates the session.
        Request req = new Request.Builder()
                .addHeader("eid",String.valueOf(almacen.getEvento().getId()))
                .addHeader("token", almacen.getToken())
                .addHeader("operatingsystem","Android")
                .addHeader("mobilemodel", Utils.getDeviceName())
                .addHeader("mobileversion",String.valueOf(Utils.getAndroidVersion()))
                .url(url)
                .build();

        // enqueue runs the call on OkHttp's worker threads, so onCreate returns at once and both
        // callbacks below execute off the main thread.
        httpClient.newCall(req).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failures before any response, such as timeouts, land here; the alert is posted
                // to the UI thread because dialogs cannot be shown from the worker.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        Utils.ShowAlertDialogClose(getString(R.string.errorinrequest),EncuestasActivity.this,EncuestasActivity.this);
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.isSuccessful()){

                    // The body can be read only once, so it is kept as a string before parsing.
                    String json = response.body().string();
                    getPollsFromJSON(json);

                    // Also reached with an empty list when the body could not be parsed, because
                    // getPollsFromJSON always creates the list before parsing.
                    if(arrayEncuestas.size() > 0) {

                        generateLayout();

                    }else{
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Replacing the content view discards the earlier toolbar and
                                // RecyclerView, so the toolbar is looked up, colored and
                                // registered again for the empty-state layout.
                                setContentView(R.layout.emptytravels);
                                Toolbar toolbar = findViewById(R.id.toolbar_top);
                                toolbar.setBackgroundColor(Color.parseColor(almacen.getColor()));
                                TextView title = toolbar.findViewById(R.id.toolbar_title);
                                title.setText(getString(R.string.polls));
                                ImageView flecha = toolbar.findViewById(R.id.flecha);
                                flecha.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        finish();
                                    }
                                });
                                setSupportActionBar(toolbar);
                                getSupportActionBar().setDisplayShowTitleEnabled(false);
                                actionBar = getSupportActionBar();
                                // Guarded so that a dialog that is already closed is not dismissed
                                // again.
                                if(dialog.isShowing()){
                                    dialog.dismiss();
                                }

                            }
                        });
                    }

                }else{
                    // On a non-success status the body text decides which alert appears: if it
                    // contains the session-expired resource string the login dialog is shown,
                    // otherwise the generic request error.
                    String msg= response.body().string();
                    if(msg.contains(getString(R.string.sessionexpired))){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                Utils.ShowAlertDialogLogin(EncuestasActivity.this,EncuestasActivity.this);
                            }
                        });
                    }else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), EncuestasActivity.this,EncuestasActivity.this);
                            }
                        });
                    }
                }
            }
        });
    }



    /*
    *    Carga el adapter con la lista de encuesta obtenida
     */
    private void generateLayout(){
        // Built on the worker thread; only the setAdapter call is posted to the UI thread.
        final EncuestasAdapter adapter = new EncuestasAdapter(arrayEncuestas,this,almacen,EncuestasActivity.this);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rView.setAdapter(adapter);
            }
        });
        if(dialog.isShowing()){
            dialog.dismiss();
        }
    }

    /*
     *  Obtiene los datos del JSON con las encuestas para cargarlos en el arraylist
     */

    private void getPollsFromJSON(String json){
        // A fresh list per call keeps polls from earlier loads out; if a JSONException occurs
        // midway, the list keeps only the polls parsed before it.
        arrayEncuestas = new ArrayList<>();
        try {
            JSONObject completeJSON = new JSONObject(json);
            // Expects an object whose "data" field is an array; each element needs integer uid,
            // rid and eid plus title, description, rating and comments, and a missing key stops
            // the loop at that element.
            JSONArray data = completeJSON.getJSONArray("data");
            for(int i = 0;i<data.length();i++){
                JSONObject item = data.getJSONObject(i);
                PollModel poll = new PollModel();

                poll.setuId(item.getInt("uid"));
                poll.setrId(item.getInt("rid"));
                poll.seteId(item.getInt("eid"));
                poll.setTitle(item.getString("title"));
                poll.setDesc(item.getString("description"));

                // A JSON null rating reads back as the text "null" and is mapped to 0; any other
                // value goes through getInt, so both "4" and 4 give a rating of 4.
                if(item.getString("rating").toLowerCase().equals("null")){
                    poll.setRating(0);
                }else{
                    poll.setRating(item.getInt("rating"));
                }

                poll.setComentario(item.getString("comments"));

                arrayEncuestas.add(poll);

            }
        } catch (JSONException e) {
            // Parse errors are only logged; the caller then sees whatever the list holds, possibly
            // nothing, and in that case shows the empty-state screen.
            e.printStackTrace();
        }
    }
    /**
     * Up navigation from the action bar closes the activity, the same as the toolbar arrow.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }
}
