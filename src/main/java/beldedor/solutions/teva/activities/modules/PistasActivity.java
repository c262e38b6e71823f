/*
 * Shows a vertical list of clues (image, title, description, category) for one category of the
 * current event. The category id arrives as the "cid" Intent extra and goes, with the event id and
 * token from Almacen, into the request headers. The reply is parsed on the OkHttp callback thread
 * into PistasModel objects, and only the attachment of the adapter runs on the UI thread. Failures
 * and error replies are only logged, so the list stays empty and no dialog is shown.
 */
package beldedor.solutions.teva.activities.modules;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.adapters.PistasAdapter;
import beldedor.solutions.teva.model.PistasModel;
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

public class PistasActivity extends AppCompatActivity
{

    /**
     * Category id from the launching Intent; if it is absent, the cid header gets a null value.
     */
    private String cid;
    private RecyclerView rView;
    private Almacen almacen;
    private ActionBar actionBar;
    private LinearLayoutManager lManager;
    private ArrayList<PistasModel> datos;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pistas_layout);
        almacen = (Almacen) getApplication();
        rView = findViewById(R.id.rview);
        rView.setHasFixedSize(true);
        cid = getIntent().getStringExtra("cid");
        lManager = new LinearLayoutManager(this,  LinearLayoutManager.VERTICAL, false);
        rView.setLayoutManager(lManager);
        ImageView flecha = findViewById(R.id.flecha);
        flecha.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view){finish();}
        });
        // The request is sent as soon as the screen is created; there is no network check and no
        // retry.
        GetClues();

    }

    private void GetClues()
    {
        OkHttpClient client = new OkHttpClient();
        String url = getString(R.string.cluesurl);
        HttpUrl httpUrl = HttpUrl.parse(url);
        httpUrl = httpUrl.newBuilder().build();
        final Request request = new Request.Builder().addHeader("token",almacen.getToken()).
                addHeader("eid",String.valueOf(almacen.getEvento().getId())).addHeader("cid",cid).addHeader("operatingsystem","Android").
                addHeader("mobilemodel", Utils.getDeviceName()).addHeader("mobileversion",String.valueOf(Utils.getAndroidVersion())).url(httpUrl.toString()).build();
        Call call = client.newCall(request);
        call.enqueue(new Callback()
        {
            public void onFailure(Call call, IOException e)
            {
                // Only logged: the list stays empty and the user sees nothing.
                Log.i("Jordan", "on failure");
            }

            public void onResponse(Call call, Response response) throws IOException
            {
                if (response.isSuccessful())
                {
                    Log.i("Jordan", "Succesful");
                    final String myResponse = response.body().string();
                    Log.i("Jordan", myResponse);
                    GenerateLayout(myResponse);
                }
                else
                {
                    // The error body is logged and never shown; there is no session-expired
                    // handling on this screen.
                    Log.i("Jordan", "NO Succesful");
                    Log.i("Jordan", response.body().string());
                }
            }
        });
    }

    /**
     * Runs on the OkHttp callback thread. The try wraps the whole loop, so the first malformed
     * clue stops parsing and the clues before it are kept.
     */
    private void GenerateLayout(String respuesta)
    {
        datos = new ArrayList<PistasModel>();
        try {
            JSONObject objeto = new JSONObject(respuesta);
            JSONArray pistas = objeto.getJSONArray("data");
            for(int i=0;i<pistas.length();i++)
            {
                JSONObject pista = pistas.getJSONObject(i);
                PistasModel model = new PistasModel();
                model.setImagen(pista.getString("image"));
                model.setTitulo(pista.getString("title"));
                model.setDescripcion(pista.getString("description"));
                model.setCategoria(pista.getString("category"));
                datos.add(model);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The adapter is built even after a parse error, so the user gets a partial or empty list
        // rather than an error.
        PistasAdapter adapter = new PistasAdapter(PistasActivity.this,datos,almacen);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rView.setAdapter(adapter);
            }
        });
    }

}
