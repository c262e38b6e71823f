/*
 * Loads the event's activity categories and either lists them or jumps straight into the single
 * active one. onCreate shows a progress dialog, reads an optional "cat" extra and calls
 * getCategories. Its OkHttp callback parses the body with getActivitiesFromJSON. generateLayout
 * then shows an empty layout, sets a MainActivitiesAdapter on the RecyclerView, or opens the
 * screen for the one active entry and finishes. The cat field is shared state: it arrives as a
 * request filter, and parsing overwrites it with entry types before generateLayout reads it.
 */
package beldedor.solutions.teva.activities.modules;

import android.app.Dialog;
import android.content.Intent;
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
import beldedor.solutions.teva.adapters.MainActivitiesAdapter;
import beldedor.solutions.teva.model.ActivityModel;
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

public class MainActivitiesActivity extends AppCompatActivity
{
    /**
     * Category filter from the intent, "" when absent; after parsing it holds the type of the last
     * active entry in the response.
     */
    private String cat;
    private Almacen almacen;
    /**
     * Only active entries; rebuilt on every parse.
     */
    private ArrayList<ActivityModel>activities;
    private RecyclerView rView;
    private LinearLayoutManager lManager;
    private Dialog dialog;
    private ActionBar actionBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activities_main_layout);

        ShowDialog();

        cat = getIntent().getStringExtra("cat");

        // Normalized to "" so the equalsIgnoreCase checks never meet null.
        if(cat == null)
        {
            cat = "";
        }

        almacen = (Almacen)getApplication();

        rView = findViewById(R.id.rview);
        // Tells the RecyclerView its own size does not depend on adapter content, so item changes
        // skip re-measuring it.
        rView.setHasFixedSize(true);
        lManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        rView.setLayoutManager(lManager);

        ImageView flecha = findViewById(R.id.flecha);

        flecha.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        // Requested without a connectivity check; a network failure reaches onFailure and its
        // closing alert.
        getCategories();
    }

    private void ShowDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(R.layout.progressdialog);
        dialog = builder.create();
        dialog.show();
    }

    private void getCategories()
    {
        OkHttpClient client = new OkHttpClient();

        HttpUrl.Builder urlBuilder = HttpUrl.parse(getString(R.string.getactivitiescategoriesurl)).newBuilder();

        String url = urlBuilder.build().toString();

        Request request;

        // With a filter, the cat header and the device-description headers are sent; without one,
        // only the token and event id are sent.
        if(!cat.equalsIgnoreCase(""))
        {
            request = new Request.Builder().addHeader("token",almacen.getToken()).addHeader("eid",String.valueOf(almacen.getEvento().getId())).addHeader("cat",cat)
                    .addHeader("operatingsystem","Android").addHeader("mobilemodel",Utils.getDeviceName()).addHeader("mobileversion",String.valueOf(Utils.getAndroidVersion())).url(url).build();
        }
        else
        {
            request = new Request.Builder().addHeader("token",almacen.getToken()).addHeader("eid",String.valueOf(almacen.getEvento().getId())).url(url).build();
        }

        // Callbacks run on an OkHttp worker thread, so UI work is posted with runOnUiThread.
        client.newCall(request).enqueue(new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                MainActivitiesActivity.this.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), MainActivitiesActivity.this, MainActivitiesActivity.this);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                if(response.isSuccessful())
                {
                    String salida = response.body().string();
                    // Fills activities and sets cat to the type of the last active entry, which
                    // generateLayout relies on.
                    getActivitiesFromJSON(salida);

                    // An empty list also covers a body that failed to parse, since parse errors
                    // are caught inside getActivitiesFromJSON.
                    if(activities.size()>0)
                    {
                        generateLayout();
                    }
                    else
                    {
                        MainActivitiesActivity.this.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // The new content view drops the old views, so the toolbar is
                                // looked up and configured again.
                                setContentView(R.layout.emptytravels);

                                final Toolbar toolbar = findViewById(R.id.toolbar_top);
                                toolbar.setBackgroundColor(Color.parseColor(almacen.getColor()));
                                TextView title = toolbar.findViewById(R.id.toolbar_title);
                                final ImageView flecha = toolbar.findViewById(R.id.flecha);

                                flecha.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        finish();
                                    }
                                });
                                title.setText(getString(R.string.activities));
                                setSupportActionBar(toolbar);
                                getSupportActionBar().setDisplayShowTitleEnabled(false);
                                actionBar = getSupportActionBar();

                                if(dialog.isShowing())
                                    dialog.dismiss();
                            }
                        });
                    }

                }
                else
                {
                    // Error bodies containing the session-expired string trigger the login prompt;
                    // any other error body gives a closing error alert.
                    if(response.body().string().contains(getString(R.string.sessionexpired)))
                    {
                        MainActivitiesActivity.this.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Utils.ShowAlertDialogLogin(MainActivitiesActivity.this, MainActivitiesActivity.this);
                            }
                        });
                    }
                    else
                    {
                        MainActivitiesActivity.this.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), MainActivitiesActivity.this, MainActivitiesActivity.this);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Runs on the network callback thread. With two or more activities the adapter, with a flag
     * true when the user's role is 1, is posted to the UI thread. With exactly one, cat, now the
     * type of that active entry, picks the destination; the first activity's cid is passed as
     * "cid", and finish() removes this screen from the back stack. Example: one active entry of
     * type "Questions" sends a role 1 user to ActivitiesQuestionsActivity and anyone else to
     * StatisticsActivity. For any other type nothing is started and the progress dialog is closed.
     */
    private void generateLayout()
    {
        MainActivitiesAdapter adapter;
        if(activities.size()!=1)
        {
            adapter = new MainActivitiesAdapter(activities, this, this, almacen.getCurrentUser().getRole() == 1, almacen);

            MainActivitiesActivity.this.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    rView.setAdapter(adapter);
                }
            });

            if(dialog.isShowing())
                dialog.dismiss();
        }
        else
        {
            // Types are compared ignoring case, so "gincana" also matches.
            if(cat.equalsIgnoreCase("Gincana"))
            {
                if(dialog.isShowing())
                    dialog.dismiss();
                Intent i = new Intent(this, ActivitiesAgendaActivity.class);
                i.putExtra("cid",activities.get(0).getcId());
                startActivity(i);
                finish();
            }
            else if(cat.equalsIgnoreCase("Questions"))
            {
                if(almacen.getCurrentUser().getRole()==1)
                {
                    if(dialog.isShowing())
                        dialog.dismiss();
                    Intent i = new Intent(this, ActivitiesQuestionsActivity.class);
                    i.putExtra("cid",activities.get(0).getcId());
                    startActivity(i);
                    finish();
                }
                else
                {
                    if(dialog.isShowing())
                        dialog.dismiss();
                    Intent i = new Intent(this, StatisticsActivity.class);
                    i.putExtra("cid",activities.get(0).getcId());
                    startActivity(i);
                    finish();
                }
            }
            else if(cat.equalsIgnoreCase("Areality"))
            {
                if(dialog.isShowing())
                    dialog.dismiss();
                Intent i = new Intent(this, ARActivity.class);
                i.putExtra("cid",activities.get(0).getcId());
                startActivity(i);
                finish();
            }
            else if(cat.equalsIgnoreCase("Treasure Quest"))
            {
                // Same destination and extra as the Areality branch.
                if(dialog.isShowing())
                    dialog.dismiss();
                Intent i = new Intent(this, ARActivity.class);
                i.putExtra("cid",activities.get(0).getcId());
                startActivity(i);
                finish();
            }
            else
            {
                // Any other type opens nothing, so only the progress dialog is closed.
                if(dialog.isShowing())
                    dialog.dismiss();
            }
        }
    }

    /**
     * Reads every entry of "data"; each needs active, image, name, type and cid, and a missing or
     * mistyped field throws JSONException, which stops the loop and keeps the entries added so
     * far.
     */
    private void getActivitiesFromJSON(String data)
    {
        activities = new ArrayList<>();

        try
        {
            JSONObject categories = new JSONObject(data);
            JSONArray datos = categories.getJSONArray("data");
            for(int i=0; i<datos.length(); i++)
            {
                ActivityModel activity = new ActivityModel();
                activity.setActive(datos.getJSONObject(i).getBoolean("active"));
                activity.setImage(datos.getJSONObject(i).getString("image"));
                activity.setName(datos.getJSONObject(i).getString("name"));
                activity.setType(datos.getJSONObject(i).getString("type"));
                activity.setcId(datos.getJSONObject(i).getString("cid"));
                // Only active entries set cat, so a single active entry is routed by its own type.
                if(activity.isActive())
                {
                    this.cat = activity.getType();
                    activities.add(activity);
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        // finish closes the screen before the default up handling runs.
        finish();
        return super.onSupportNavigateUp();
    }
}
