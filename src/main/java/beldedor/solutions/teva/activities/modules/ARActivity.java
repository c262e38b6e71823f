/*
 * Shows the player's team, user name and game name for the activity given by the "cid" intent
 * extra, and opens the scan and clues screens for that same activity. onCreate wires the back
 * arrow and the two buttons, then calls CallApi. CallApi sends one request whose headers carry the
 * session token, the current event id from the Almacen application object, the cid and device
 * details. The response is parsed on OkHttp's background thread, and only the label updates are
 * posted to the UI thread. cid is set before any listener can fire, so every screen started from
 * here receives the same id.
 */
package beldedor.solutions.teva.activities.modules;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.utils.Almacen;
import beldedor.solutions.teva.utils.Utils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ARActivity extends AppCompatActivity {
    /**
     * Application-wide object obtained by casting getApplication(); it supplies the token and
     * current event used in the request headers.
     */
    private Almacen almacen;
    private ActionBar actionBar;
    private TextView team, userName, gameName;
    private ImageButton scanButton, cluesButton;
    /**
     * Activity id read once from the launching intent; it is forwarded to GameScanActivity and
     * PistasActivity and sent as the "cid" header.
     */
    private String cid;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ar_layout);
        almacen = (Almacen)getApplication();
        ImageView flecha = findViewById(R.id.flecha);
        flecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ARActivity.this.finish();
            }
        });
        cid = getIntent().getStringExtra("cid");
        team = findViewById(R.id.team);
        userName = findViewById(R.id.name);
        gameName = findViewById(R.id.gamename);
        scanButton = findViewById(R.id.scanbutton);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards the same cid so the scan screen works on this activity; this screen
                // stays on the back stack underneath it.
                Intent i = new Intent(ARActivity.this, GameScanActivity.class);
                i.putExtra("cid",cid);
                ARActivity.this.startActivity(i);
            }
        });
        cluesButton = findViewById(R.id.cluesbutton);
        cluesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ARActivity.this, PistasActivity.class);
                i.putExtra("cid",cid);
                ARActivity.this.startActivity(i);
            }
        });
        // The fetch is asynchronous, so the three TextViews keep their layout text until the
        // response arrives.
        CallApi();
    }

    private void GetClues() {

        OkHttpClient client = new OkHttpClient();

        HttpUrl.Builder urlBuilder = HttpUrl.parse(getString(R.string.cluesurl)).newBuilder();

        String url = urlBuilder.build().toString();
        Request.Builder builder = new Request.Builder()
                .addHeader("token", almacen.getToken())
                .addHeader("eid", String.valueOf(almacen.getEvento().getId()))
                .addHeader("cid", cid)
                .addHeader("operatingsystem", "Android")
                .addHeader("mobilemodel", Utils.getDeviceName())
                .addHeader("mobileversion", String.valueOf(Utils.getAndroidVersion()))
                .url(url);

        Request request = builder.build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("Alex", "on failure");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()){
                    Log.i("Alex", "Succesful");
                    Log.i("Alex", response.body().string() );
                }
                else {
                    Log.i("Alex", "NO Succesful");
                    Log.i("Alex", response.body().string());
                }

            }
        });
    }

    private void CallApi() {

        OkHttpClient client = new OkHttpClient();

        HttpUrl.Builder urlBuilder = HttpUrl.parse(getString(R.string.getarinfourl)).newBuilder();

        String url = urlBuilder.build().toString();
        // All identifying data travel as headers; the URL comes straight from resources with no
        // query parameters added.
        Request.Builder builder = new Request.Builder()
                .addHeader("token", almacen.getToken())
                .addHeader("eid", String.valueOf(almacen.getEvento().getId()))
                .addHeader("cid", cid)
                .addHeader("operatingsystem", "Android")
                .addHeader("mobilemodel", Utils.getDeviceName())
                .addHeader("mobileversion", String.valueOf(Utils.getAndroidVersion()))
                .url(url);

        Request request = builder.build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is only logged; the labels keep their layout text and no retry
                // is made.
                Log.i("Alex", "onFailure");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()){
                    Log.i("Alex", "Succesful");
                    // A response body can be read only once, so it is kept in jsonData and reused
                    // for both the log and the parse.
                    String jsonData = response.body().string();
                    Log.i("Alex", jsonData);
                    try {
                        JSONObject Jobject = new JSONObject(jsonData);
                        JSONArray Jarray = Jobject.getJSONArray("data");

                        // Only the first element of "data" is used; an empty array makes
                        // getJSONObject(0) throw JSONException, which is caught below and leaves
                        // the labels unchanged.
                        final JSONObject datos = Jarray.getJSONObject(0);
                        // Views may only be changed on the main thread, and OkHttp delivers this
                        // callback on a background thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    team.setText(datos.getString("team"));
                                    userName.setText(datos.getString("nameUser"));
                                    gameName.setText(datos.getString("name"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    Log.i("Alex", "NO Succesful");
                    Log.i("Alex", response.body().string());
                }

            }
        });

    }
}
