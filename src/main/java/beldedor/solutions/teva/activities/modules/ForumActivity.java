/*
 * Lists the discussion topics of the current event. onCreate sets up the list, the themed toolbar
 * and a progress dialog. It then requests the topics only if Utils reports a network connection,
 * and otherwise shows a no-internet alert. getForum sends the event id and token as headers; on
 * success getTopicsFromJSON fills topics, and then either generateLayout attaches a ForumAdapter
 * or the screen switches to an empty-state layout. The OkHttp callbacks run on a background
 * thread, so UI work goes through runOnUiThread.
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
import beldedor.solutions.teva.adapters.ForumAdapter;
import beldedor.solutions.teva.model.TopicModel;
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
 * Actividad que carga los datos del forum perteneciente a un EVento.
 */


public class ForumActivity extends AppCompatActivity {

    private ActionBar actionBar;
    private LinearLayoutManager lManager;
    private RecyclerView rView;
    private Almacen almacen;
    /**
     * Replaced on each parse and passed by reference to the adapter.
     */
    private ArrayList<TopicModel> topics;
    /**
     * Created by ShowDialog before any request so the response paths can check and dismiss it.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fetched first because the toolbar color and the request headers both read from it.
        almacen = (Almacen)getApplication();

        setContentView(R.layout.forum_layout);

        // On the no-internet branch and on request errors this dialog is closed before the alert
        // that Utils shows.
        ShowDialog();

        rView = findViewById(R.id.rview);
        rView.setHasFixedSize(true);
        lManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rView.setLayoutManager(lManager);

        Toolbar toolbar = findViewById(R.id.toolbar_top);
        toolbar.setBackgroundColor(Color.parseColor(almacen.getColor()));
        TextView title = toolbar.findViewById(R.id.toolbar_title);
        title.setText(getString(R.string.forum));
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

        // Verifica si hay conexión a internet y la carga de temas del forum, sino muestra un dialog indicando conectarse.
        if(Utils.isInternetAvailable(this)) {
            getForum();
        }else{
            // Shown directly, without runOnUiThread, since onCreate already runs on the main
            // thread.
            dialog.dismiss();
            Utils.ShowAlertDialogClose(getString(R.string.nointernet),this,ForumActivity.this);
        }



    }
    /*
    *   Muestra el dialog para las operaciones que consumen del RWS
     */

    private void ShowDialog(){
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(ForumActivity.this);
        builder.setView(R.layout.progressdialog);
        dialog = builder.create();
        dialog.show();
    }

    private void getForum(){
        OkHttpClient httpClient = new OkHttpClient();

        // The endpoint comes from the getforumurl resource; parse returns null for an invalid URL,
        // which would fail on newBuilder.
        HttpUrl.Builder builder = HttpUrl.parse(getString(R.string.getforumurl)).newBuilder();

        String url = builder.build().toString();

        // eid scopes the topics to the current event, token carries the session, and the remaining
        // headers describe the device.
        Request req = new Request.Builder()
                .addHeader("eid",String.valueOf(almacen.getEvento().getId()))
                .addHeader("token", almacen.getToken())
                .addHeader("operatingsystem","Android")
                .addHeader("mobilemodel", Utils.getDeviceName())
                .addHeader("mobileversion",String.valueOf(Utils.getAndroidVersion()))
                .url(url)
                .build();

        // Asynchronous call; onCreate finishes before any result arrives.
        httpClient.newCall(req).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Failures before a response, such as an unreachable host, show the
                        // generic request error.
                        dialog.dismiss();
                        Utils.ShowAlertDialogClose(getString(R.string.errorinrequest),ForumActivity.this, ForumActivity.this);
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.isSuccessful()){

                    // Read once into a string, since OkHttp response bodies are single-use.
                    String json = response.body().string();
                    getTopicsFromJSON(json);

                    // An unparsable body yields an empty list and so also reaches the empty-state
                    // branch.
                    if(topics.size() > 0) {

                        generateLayout();

                    }else{
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The new content view drops the old views, so the toolbar is
                                // rebuilt from scratch with the forum title and the close arrow.
                                setContentView(R.layout.emptytravels);
                                Toolbar toolbar = findViewById(R.id.toolbar_top);
                                toolbar.setBackgroundColor(Color.parseColor(almacen.getColor()));
                                TextView title = toolbar.findViewById(R.id.toolbar_title);
                                title.setText(getString(R.string.forum));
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
                                if(dialog.isShowing()){
                                    dialog.dismiss();
                                }

                            }
                        });
                    }

                }else{
                    // A non-success status is told apart by its body text: text containing the
                    // sessionexpired string leads to the login dialog, anything else to the
                    // generic error.
                    String msg= response.body().string();
                    if(msg.contains(getString(R.string.sessionexpired))){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                Utils.ShowAlertDialogLogin(ForumActivity.this,ForumActivity.this);
                            }
                        });
                    }else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), ForumActivity.this,ForumActivity.this);
                            }
                        });
                    }

                }
            }
        });
    }

    /*
     *    Carga el adapter con la lista de Temas del Forum
     */
    private void generateLayout(){
        // Created off the main thread; only attaching it to rView is posted to the UI thread.
        final ForumAdapter adapter = new ForumAdapter(topics,this,this,almacen);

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
     *  Obtiene los datos del JSON con los temas del Forum para cargarlos en el arraylist
     */

    private void getTopicsFromJSON(String json){
        // Starting a new list keeps topics from previous loads out; topics parsed before a
        // JSONException are kept.
        topics = new ArrayList<>();
        try {
            JSONObject completeJSON = new JSONObject(json);
            // Each element of "data" needs integer id, eid and sid and string speaker and topic;
            // the first missing or mistyped field stops the loop there.
            JSONArray data = completeJSON.getJSONArray("data");
            for(int i = 0;i<data.length();i++){
                JSONObject item = data.getJSONObject(i);
                TopicModel topic = new TopicModel();

                topic.setId(item.getInt("id"));
                topic.seteId(item.getInt("eid"));
                topic.setsId(item.getInt("sid"));
                topic.setSpeaker(item.getString("speaker"));
                topic.setTopic(item.getString("topic"));

                topics.add(topic);

            }
        } catch (JSONException e) {
            // The exception is only logged, so a bad payload looks to the user like an event with
            // no topics.
            e.printStackTrace();
        }
    }
    /**
     * Up navigation closes the activity, just as the toolbar arrow does.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }
}
