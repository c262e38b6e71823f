/*
 * Shows the current event's providers in a vertical list loaded from a server. onCreate builds the
 * toolbar, wires the back and map icons, and starts CallApi, which sends an asynchronous GET
 * carrying the session token, event id and device details. The OkHttp callback runs off the main
 * thread: it parses the JSON into listProviders, builds a ProvidersAdapter and posts only
 * setAdapter back to the UI thread. The list and its adapter are shared state that updateComment
 * later edits in place. The chat drawable is tinted with the event color while the screen is
 * resumed and reset to white when it pauses.
 */
package beldedor.solutions.teva.activities.modules;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.adapters.ProvidersAdapter;
import beldedor.solutions.teva.model.ProvidersModel;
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

public class ProvidersActivity extends AppCompatActivity {

    private RecyclerView rView;
    private LinearLayoutManager lManager;

    private ActionBar actionBar;
    private ImageView mapIcon;


    private Almacen almacen;
    private ArrayList<ProvidersModel> listProviders;
    private boolean apiCalled=false;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.providers_layout);

        // The Application object is cast to Almacen, which supplies the color, token and current
        // event used throughout, so the app must run with that Application class or this cast
        // throws.
        almacen = (Almacen) getApplication();


        rView = findViewById(R.id.rView);
        // Declares that adapter changes never change the RecyclerView's own size, so it can skip
        // relayout of its parent when items change.
        rView.setHasFixedSize(true);



        lManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false );

        rView.setLayoutManager(lManager);



        Toolbar toolbar = findViewById(R.id.toolbar_top);
        // Color.parseColor throws IllegalArgumentException unless the stored string is a valid
        // color such as #RRGGBB, so Almacen must hold one before this screen opens.
        toolbar.setBackgroundColor(Color.parseColor(almacen.getColor()));
        TextView titulo =  toolbar.findViewById(R.id.toolbar_title);
        titulo.setText(getString(R.string.providers));

        ImageView imagen = toolbar.findViewById(R.id.flecha);
        imagen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before closing, multiplies the chat drawable from resources by white, which
                // leaves its colors unchanged and so drops the event-color tint applied in
                // onResume.
                ProvidersActivity.this.getResources().getDrawable(R.drawable.chat, ProvidersActivity.this.getTheme()).setColorFilter(new PorterDuffColorFilter(ProvidersActivity.this.getColor(R.color.white), PorterDuff.Mode.MULTIPLY));
                ProvidersActivity.this.finish();
            }
        });


        mapIcon = toolbar.findViewById(R.id.mapicon);


        setSupportActionBar(toolbar);
        // The layout has its own title TextView, so the action bar's built-in title is hidden to
        // avoid showing two.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        actionBar = getSupportActionBar();



        mapIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProvidersActivity.this, MapProvidersActivity.class);
                ProvidersActivity.this.startActivity(intent);

            }
        });


        // Loads the list unless apiCalled is already set; CallApi sets the flag and onPause clears
        // it.
        if(!apiCalled){
            CallApi();
        }

        almacen.setProvidersActivity(this);

    }

    /**
     * Sets the comment on every provider whose id matches, so duplicate ids are all updated, then
     * redraws the whole list. It needs listProviders and the adapter, which exist only after a
     * successful load, and because it notifies the adapter it must run on the main thread.
     */
    public void updateComment(int id , String comment){
        for(int i = 0 ; i < listProviders.size(); i++){
            if(listProviders.get(i).getId()==id){
                listProviders.get(i).setComment(comment);
            }
        }
        rView.getAdapter().notifyDataSetChanged();
    }

    public void CallApi() {

        apiCalled=true;

        OkHttpClient cliente = new OkHttpClient();

        // HttpUrl.parse returns null for a malformed address, so the getprovidersurl resource must
        // hold a full http or https URL or newBuilder throws.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(getString(R.string.getprovidersurl)).newBuilder();

        String url = urlBuilder.build().toString();

        // No method is set, so OkHttp sends a GET; everything the server needs travels in headers:
        // token, event id and device details.
        Request request = new Request.Builder()
                .addHeader("token", almacen.getToken())
                .addHeader("eid", String.valueOf(almacen.getEvento().getId()))
                .addHeader("operatingsystem", "Android" )
                .addHeader("mobilemodel", Utils.getDeviceName())
                .addHeader("mobileversion",String.valueOf(Utils.getAndroidVersion()))
                .url(url)
                .build();


        // enqueue runs the call on OkHttp's own threads, so both callbacks below run off the main
        // thread and post all dialog work through runOnUiThread.
        cliente.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ProvidersActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), ProvidersActivity.this, ProvidersActivity.this);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                if(response.isSuccessful()){
                    // A response body can be read only once, so it is saved into a String before
                    // parsing.
                    String respuesta = response.body().string();
                    getProvidersFromJson(respuesta);
                }else{
                    // A failed status whose body contains the sessionexpired text shows the login
                    // dialog; any other failure falls back to the generic error dialog.
                    if(response.body().string().contains(getString(R.string.sessionexpired))){
                        ProvidersActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogLogin(ProvidersActivity.this, ProvidersActivity.this);
                            }
                        });
                    }else {
                        ProvidersActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), ProvidersActivity.this, ProvidersActivity.this);
                            }
                        });
                    }
                }

            }
        });

    }

    /**
     * Runs on the callback thread and replaces listProviders with a new list. A JSONException
     * stops parsing but generateLayout still runs, so the screen shows whatever was added before
     * the error: if the third entry lacks "comment", only the first two appear, and a missing
     * "data" array gives an empty list.
     */
    private void getProvidersFromJson(String jsonString){

        listProviders = new ArrayList<>();

        try {

            JSONObject object = new JSONObject(jsonString);
            JSONArray array = object.getJSONArray("data");

            for(int i = 0; i < array.length() ; i++){
                ProvidersModel providersModel = new ProvidersModel();

                JSONObject item = array.getJSONObject(i);

                providersModel.setId(item.getInt("id"));
                providersModel.setTitle(item.getString("title"));
                providersModel.setStall(item.getString("stall"));
                providersModel.setLogo(item.getString("logo"));
                providersModel.setZone(item.getString("zone"));
                providersModel.setComment(item.getString("comment"));

                listProviders.add(providersModel);
            }

        } catch (JSONException e) {
             e.printStackTrace();
        }

        generateLayout();
    }

    private void generateLayout(){

        // The adapter is built on the calling background thread; only setAdapter, which touches
        // views, is posted to the main thread.
        ProvidersAdapter providersAdapter = new ProvidersAdapter(listProviders, this, almacen, this);

        ProvidersActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rView.setAdapter(providersAdapter);
            }
        });


    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        this.getResources().getDrawable(R.drawable.chat, this.getTheme()).setColorFilter(new PorterDuffColorFilter(getColor(R.color.white), PorterDuff.Mode.MULTIPLY));
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onPause(){
        super.onPause();
        if(apiCalled){
            apiCalled=false;

        }
        // While paused the chat drawable gets a white SRC_ATOP filter, which onResume replaces
        // with the event color.
        this.getResources().getDrawable(R.drawable.chat, this.getTheme()).setColorFilter(new PorterDuffColorFilter(getColor(R.color.white), PorterDuff.Mode.SRC_ATOP));

    }

    @Override
    protected void onResume(){
        super.onResume();

        // Tints the chat drawable with the current event's color each time the screen returns;
        // parseColor needs a valid color string here as well.
        this.getResources().getDrawable(R.drawable.chat, this.getTheme()).setColorFilter(new PorterDuffColorFilter(Color.parseColor(almacen.getEvento().getColor()), PorterDuff.Mode.SRC_ATOP));

    }

}
