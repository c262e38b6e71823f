/*
 * Loads the current event's news from a web service and shows only the entries in one language.
 * onCreate sets up the toolbar and RecyclerView, then CallApi sends an asynchronous GET. Its
 * callback runs on an OkHttp worker thread and hands the body to getNewsFromJSON, which fills
 * listNews and calls generateLayout to filter by language and attach the adapter on the UI thread.
 * A network failure or non-success reply ends in a Utils alert, or in a login alert when the body
 * holds the session-expired text. Color, token and event id all come from the shared Almacen
 * application object.
 */
package beldedor.solutions.teva.activities.modules;

import android.graphics.Color;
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
import beldedor.solutions.teva.adapters.NewsAdapter;
import beldedor.solutions.teva.model.NewsModel;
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

public class NewsActivity extends AppCompatActivity
{

    /**
     * Cast from getApplication(), so it throws ClassCastException unless the application object is
     * an Almacen.
     */
    private Almacen almacen;
    private ActionBar actionBar;
    private RecyclerView rView;
    /**
     * Every parsed entry in every language. It is rebuilt on each parse and written on the OkHttp
     * worker thread.
     */
    private ArrayList<NewsModel> listNews;
    /**
     * The subset of listNews in the chosen language; this is the list the adapter holds.
     */
    private ArrayList<NewsModel> idiomListView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        almacen = (Almacen) getApplication();

        setContentView(R.layout.news_layout);

        rView = findViewById(R.id.rView);
        rView.setHasFixedSize(true);

        LinearLayoutManager lManager = new LinearLayoutManager(getApplicationContext());
        rView.setLayoutManager(lManager);

        Toolbar toolbar = findViewById(R.id.toolbar_top);
        // Color.parseColor throws IllegalArgumentException if the stored color string is not in a
        // form it accepts, such as "#RRGGBB".
        toolbar.setBackgroundColor(Color.parseColor(almacen.getColor()));
        TextView titulo = toolbar.findViewById(R.id.toolbar_title);

        titulo.setText(getString(R.string.newspromotions));

        ImageView flecha = toolbar.findViewById(R.id.flecha);
        flecha.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        setSupportActionBar(toolbar);
        // The toolbar_title view already shows the title, so the default action bar title is
        // turned off to avoid showing it twice.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        actionBar = getSupportActionBar();

        // Loading starts at once, and the list stays empty until the response arrives.
        CallApi();
    }

    private void CallApi()
    {
        OkHttpClient cliente = new OkHttpClient();

        // HttpUrl.parse returns null for a malformed string, and newBuilder() would then throw a
        // NullPointerException here. No query parameters are added, so the URL is the resource
        // string as parsed.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(getString(R.string.newsurl)).newBuilder();
        String url = urlBuilder.build().toString();

        // Event id, session token and device details travel as request headers, not as query
        // parameters.
        Request rq = new Request.Builder()
                .addHeader("eid",String.valueOf(almacen.getEvento().getId()))
                .addHeader("token",almacen.getToken())
                .addHeader("operatingsystem","Android")
                .addHeader("mobilemodel", Utils.getDeviceName())
                .addHeader("mobileversion",String.valueOf(Utils.getAndroidVersion()))
                .url(url)
                .build();

        // enqueue runs the call off the main thread and both callbacks arrive on a worker thread,
        // so every view change below goes through runOnUiThread.
        cliente.newCall(rq).enqueue(new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Utils.ShowAlertDialogClose(getString(R.string.errorinrequest),NewsActivity.this,NewsActivity.this);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                if(response.isSuccessful())
                {
                    // An OkHttp body can be read only once. Parsing and filtering then happen on
                    // this worker thread, and only setAdapter is posted to the UI thread.
                    final String responseString = response.body().string();
                    getNewsFromJSON(responseString);
                }
                else
                {
                    String mensaje = response.body().string();

                    // Session expiry is found by a substring match on the error body, so any
                    // non-success body containing that text gets the login alert instead of the
                    // generic error.
                    if(mensaje.contains(getString(R.string.sessionexpired)))
                    {
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Utils.ShowAlertDialogLogin(NewsActivity.this,NewsActivity.this);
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
                                Utils.ShowAlertDialogClose(getString(R.string.errorinrequest),NewsActivity.this,NewsActivity.this);
                            }
                        });
                    }
                }
            }
        });
    }

    private void getNewsFromJSON(String responseString)
    {
        // A fresh list on every parse, so a repeated load never keeps old entries.
        listNews = new ArrayList<>();

        try
        {
            JSONArray array = new JSONObject(responseString).getJSONArray("data");

            for(int i = 0; i<array.length();i++)
            {
                JSONObject jso = array.getJSONObject(i);
                NewsModel model = new NewsModel();

                // A missing key or wrong type throws JSONException and stops the loop; entries
                // added before the bad one stay in listNews.
                model.setId(jso.getInt("id"));
                model.setEid(jso.getInt("eid"));
                model.setTitle(jso.getString("title"));
                model.setContent(jso.getString("contents"));
                model.setLanguage(jso.getString("language"));
                model.setImage(jso.getString("image"));
                model.setUrl(jso.getString("urlLink"));
                model.setDate(jso.getString("date"));

                listNews.add(model);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // This runs even after a JSONException. A malformed body therefore shows whatever was
        // parsed before the error, or an empty list if "data" itself was missing.
        generateLayout();

    }

    private void generateLayout()
    {
        idiomListView = new ArrayList<>();

        // Only the language code of the device locale is compared, for example "es" for any
        // Spanish region.
        String idioma = getResources().getConfiguration().locale.getLanguage();
        String defID = getString(R.string.defaultlanguage);
        boolean idiomaEnOpciones = false;

        // First pass: find out whether any entry matches the device language at all.
        for(int i = 0;i<listNews.size();i++)
        {
            if (listNews.get(i).getLanguage().equalsIgnoreCase(idioma))
            {
                idiomaEnOpciones = true;
            }
        }

        // Example: the device is "es" but entries exist only in "en" and "fr". idioma becomes the
        // default-language resource, and only entries with that code are shown. If none match it
        // either, the list is empty.
        if(!idiomaEnOpciones)
        {
            idioma = defID;
        }

        for(int i = 0; i<listNews.size();i++)
        {
            if(listNews.get(i).getLanguage().equalsIgnoreCase(idioma))
            {
                idiomListView.add(listNews.get(i));
            }
        }

        // The adapter is built on the worker thread, but setAdapter must run on the main thread
        // because views may only be touched there.
        final NewsAdapter adapter = new NewsAdapter(idiomListView,NewsActivity.this,almacen);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rView.setAdapter(adapter);
            }
        });
    }
}
