/*
 * Lists the sponsors of the current event in a two-column grid. onCreate sets up the grid and
 * toolbar and fires a single HTTP request, sending the event id and token from the shared Almacen.
 * On success the reply is parsed into sponsor models on the OkHttp callback thread. generateLayout
 * then keeps only the sponsors whose language matches the device locale, falling back to a default
 * language when none match. Only the final attachment of the adapter is posted to the UI thread.
 * Request failures and error replies open dialogs, and an expired session leads to a login prompt.
 */
package beldedor.solutions.teva.activities.modules;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.adapters.PatrocinadoresAdapter;
import beldedor.solutions.teva.model.PatrocinadoresModel;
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

public class PatrocinadoresActivity extends AppCompatActivity
{

    private ActionBar actionBar;
    private RecyclerView rView;
    private Almacen almacen;
    /**
     * CallApi sets this flag to true just before it sends the request.
     */
    private boolean apiCalled = false;
    /**
     * Every sponsor parsed from the reply, across all languages; replaced on each parse.
     */
    private ArrayList<PatrocinadoresModel> listPatrocinadores;
    /**
     * The subset of listPatrocinadores in the chosen language that is handed to the adapter.
     */
    private ArrayList<PatrocinadoresModel> listIdiom;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.patrocinadores_layout);
        almacen = (Almacen) getApplication();
        rView = findViewById(R.id.rView);
        rView.setHasFixedSize(true);
        // Two columns, so sponsors appear in pairs per row.
        GridLayoutManager gLayout = new GridLayoutManager(getApplicationContext(),2);
        rView.setLayoutManager(gLayout);
        Toolbar toolbar = findViewById(R.id.toolbar_top);
        toolbar.setBackgroundColor(Color.parseColor(almacen.getColor()));
        TextView title = toolbar.findViewById(R.id.toolbar_title);
        title.setText(getString(R.string.patrocinadores));
        ImageView flecha = toolbar.findViewById(R.id.flecha);
        flecha.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                // Before closing, the chat drawable from resources gets a white MULTIPLY color
                // filter; nothing else on this screen uses the drawable.
                Drawable drawable = getResources().getDrawable( R.drawable.chat, getTheme());
                drawable.setColorFilter(new PorterDuffColorFilter(getColor(R.color.white), PorterDuff.Mode.MULTIPLY));
                finish();
            }
        });
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        actionBar = getSupportActionBar();
        if(!apiCalled)
        {
            CallApi();
        }


    }

    /**
     * Builds the authenticated request and hands the reply to getPatrocinadoresFromJson, still on
     * the OkHttp callback thread.
     */
    public void CallApi()
    {
        apiCalled = true;
        OkHttpClient client = new OkHttpClient();
        String url = getString(R.string.patrocinadoresurl);
        HttpUrl httpUrl = HttpUrl.parse(url);
        httpUrl = httpUrl.newBuilder().build();
        Request request = new Request.Builder().addHeader("token",almacen.getToken()).
                addHeader("eid",String.valueOf(almacen.getEvento().getId())).
                addHeader("operatingsystem","Android").addHeader("mobilemodel",Utils.getDeviceName()).addHeader("mobileversion",String.valueOf(Utils.getAndroidVersion())).
                url(httpUrl.toString()).build();
        Call call = client.newCall(request);
        call.enqueue(new Callback()
        {
            public void onFailure(Call call, IOException e)
            {
                runOnUiThread(new Runnable() {
                    public void run()
                    {
                        Utils.ShowAlertDialogClose(getString(R.string.errorinrequest),PatrocinadoresActivity.this,PatrocinadoresActivity.this);
                    }
                });
            }

            public void onResponse(Call call, Response response) throws IOException
            {
                if (response.isSuccessful())
                {
                    final String myResponse = response.body().string();
                    // Parsing and filtering run on the callback thread; only rView.setAdapter is
                    // moved to the UI thread further down.
                    getPatrocinadoresFromJson(myResponse);
                }
                else
                {
                    // The error body is read once and searched for the session-expired text to
                    // choose between the login dialog and the generic error dialog.
                    if(response.body().string().contains(getString(R.string.sessionexpired)))
                    {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogLogin(PatrocinadoresActivity.this,PatrocinadoresActivity.this);
                            }
                        });
                    }
                    else
                    {
                        runOnUiThread(new Runnable() {
                            public void run()
                            {
                                Utils.ShowAlertDialogClose(getString(R.string.errorinrequest),PatrocinadoresActivity.this,PatrocinadoresActivity.this);
                            }
                        });
                    }
                }

            }

        });
    }

    /**
     * The try wraps the whole loop, so the first malformed entry stops parsing and earlier entries
     * are kept. generateLayout still runs afterwards, so a bad reply shows a partial or empty grid
     * rather than an error.
     */
    private void getPatrocinadoresFromJson(String json)
    {
        listPatrocinadores = new ArrayList<PatrocinadoresModel>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for(int i = 0;i<jsonArray.length();i++)
            {
                PatrocinadoresModel patro = new PatrocinadoresModel();
                JSONObject oJson = jsonArray.getJSONObject(i);
                patro.setDescripcion(oJson.getString("description"));
                patro.setEid(oJson.getInt("eid"));
                patro.setId(oJson.getInt("id"));
                patro.setImage(oJson.getString("image"));
                patro.setLanguaje(oJson.getString("language"));
                patro.setName(oJson.getString("name"));
                patro.setUrl(oJson.getString("url"));
                listPatrocinadores.add(patro);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        generateLayout();
    }

    private void generateLayout()
    {
        listIdiom = new ArrayList<PatrocinadoresModel>();
        // Two-letter language code of the device locale, for example "es" or "en", compared
        // ignoring case with each sponsor's language field.
        String idi = getResources().getConfiguration().locale.getLanguage();

        // Consulta si existe el idioma consultado para mostrar los sponsors
        String defaultIdioma = getString(R.string.defaultlanguage);
        boolean contains = false;

        // First pass only records whether any sponsor uses the device language.
        for(int i=0;i<listPatrocinadores.size();i++)
        {
            if(listPatrocinadores.get(i).getLanguaje().equalsIgnoreCase(idi))
            {
                contains = true;
            }
        }

        // Example: the device is in "fr" and the sponsors are tagged "es" and "en". No match is
        // found, so idi becomes the default-language string and only sponsors tagged with that
        // language are shown.
        if(!contains)
        {
            idi = defaultIdioma;
        }

        // Second pass keeps only the sponsors in the chosen language, in server order.
        for(int i=0;i<listPatrocinadores.size();i++)
        {
            String idioma = listPatrocinadores.get(i).getLanguaje();
            if(!idioma.equalsIgnoreCase(idi))
                continue;
            listIdiom.add(listPatrocinadores.get(i));
        }

        // The adapter is built on the background thread; only attaching it to the RecyclerView
        // needs the UI thread.
        PatrocinadoresAdapter adapter = new PatrocinadoresAdapter(listIdiom,this,almacen,this);
        runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                rView.setAdapter(adapter);
            }
        });
    }

}
