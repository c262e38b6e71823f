/*
 * Shows the list of virtual rooms for the current event. onCreate sets up a vertical RecyclerView
 * and a toolbar colored from the frontcolor resource, then getSalas sends an asynchronous GET with
 * the token and event id. A successful response is parsed into listaSalas on the OkHttp thread,
 * and populateLayout posts a new SalasAdapter to the main thread. An error status shows a login or
 * error dialog, and a network failure the error dialog.
 */
package beldedor.solutions.teva.activities.modules;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.adapters.SalasAdapter;
import beldedor.solutions.teva.model.SalasModel;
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

public class SalasActivity extends AppCompatActivity {

    private RecyclerView rView;
    private LinearLayoutManager lManager;

    private Almacen almacen;

    private ArrayList<SalasModel> listaSalas;
    String url = "https://meeting.example/meet/00000000/";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.salas_activity_layout);

        almacen = (Almacen) getApplication();

        rView = findViewById(R.id.rView);
        rView.setHasFixedSize(true);

        lManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false );
        rView.setLayoutManager(lManager);

        Toolbar toolbar = findViewById(R.id.toolbar_top);
        // The toolbar color comes from a fixed color resource, not from Almacen as on the other
        // screens.
        toolbar.setBackgroundColor(getColor(R.color.frontcolor));
        TextView titulo =  toolbar.findViewById(R.id.toolbar_title);
        titulo.setText(getString(R.string.salas));

        ImageView imagen = toolbar.findViewById(R.id.flecha);
        imagen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SalasActivity.this.finish();
            }
        });

        // Fetched on every creation, including when a configuration change recreates the activity.
        getSalas();

    }

    private void getSalas(){

        // A new client is created for each call to getSalas.
        OkHttpClient cliente = new OkHttpClient();

        HttpUrl.Builder urlBuilder = HttpUrl.parse(getString(R.string.getsalasvirtuales)).newBuilder();

        String url = urlBuilder.build().toString();


        // Only the token and event id are sent, with no device headers; the local url built above
        // is the one used, since it shadows the field of the same name.
        Request request = new Request.Builder()
                .addHeader("token", almacen.getToken())
                .addHeader("eid", String.valueOf(almacen.getEvento().getId()))
                .url(url)
                .build();

        cliente.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is logged under SalasLog and shown with the generic error
                // dialog.
                Log.i("SalasLog", "OnFailure");
                SalasActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), SalasActivity.this, SalasActivity.this);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                if(response.isSuccessful()){
                    String respuesta = response.body().string();
                    // Parsing and adapter creation run on the OkHttp thread; populateLayout posts
                    // only setAdapter to the main thread.
                    getListaSalasFromJSON(respuesta);
                    populateLayout();

                }else{
                    // The error body is read once and checked for the sessionexpired text to
                    // choose the login dialog over the generic error.
                    if(response.body().string().contains(getString(R.string.sessionexpired))){
                        SalasActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogLogin(SalasActivity.this, SalasActivity.this);
                            }
                        });
                    }else {
                        SalasActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), SalasActivity.this, SalasActivity.this);
                            }
                        });
                    }
                }
            }
        });
    }

    private void populateLayout(){

        // SalasAdapter receives the parsed list, the Almacen object and this activity.
        SalasAdapter sAdapter = new SalasAdapter(listaSalas, almacen, this);

        SalasActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rView.setAdapter(sAdapter);
            }
        });

    }

    /**
     * Each room keeps its title, dateAt as its date, pass and url. A JSONException is logged and
     * the rooms parsed before it are kept, so a missing "data" array gives an empty list that
     * populateLayout still shows.
     */
    private void getListaSalasFromJSON(String jsonString){
        listaSalas = new ArrayList<>();

        try{
            JSONObject object = new JSONObject(jsonString);
            JSONArray array = object.getJSONArray("data");

            for(int i=0; i < array.length(); i++){
                JSONObject jsonObject = array.getJSONObject(i);
                SalasModel model = new SalasModel();

                model.setTitle(jsonObject.getString("title"));
                model.setDate(jsonObject.getString("dateAt"));
                model.setPass(jsonObject.getString("pass"));
                model.setUrl(jsonObject.getString("url"));
                listaSalas.add(model);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
