/*
 * Shows the current event's locations grouped under coloured category headers. onCreate shows a
 * progress dialog and, when online, getLocations requests the list with session and device
 * headers. The OkHttp callback parses the body with getLocationsFromJSON, which also fills the
 * shared categorias list as a side effect. createLayout then adds one header per category, each
 * followed by its matching LocationsComponent rows. An empty result swaps in a separate empty
 * layout, and HTTP errors end in a closing alert or a login prompt.
 */
package beldedor.solutions.teva.activities.modules;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.components.LocationsComponent;
import beldedor.solutions.teva.model.Location;
import beldedor.solutions.teva.utils.Almacen;
import beldedor.solutions.teva.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationsActivity extends AppCompatActivity
{
    /**
     * Parsed locations for the device language, or for the default language when none match;
     * written from the network callback thread.
     */
    private ArrayList<Location>locations;
    /**
     * Category names filled by getLocationsFromJSON, then sorted and capitalized in place by
     * createLayout, so parsing must always run before layout.
     */
    private ArrayList<String>categorias;
    /**
     * Progress dialog created in ShowDialog; dismissed once the list or the empty layout has been
     * built.
     */
    private Dialog dialog;
    /**
     * Application object supplying the session token, the event id and the theme colour.
     */
    private Almacen almacen;
    /**
     * Container that receives headers and location rows in the order their additions are posted.
     */
    private LinearLayout ll;
    private ActionBar actionBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.locations_layout);

        // Shown before the connectivity check and the request, so it covers the whole wait for the
        // response.
        ShowDialog();

        ll = findViewById(R.id.ll);

        almacen = (Almacen)getApplication();

        // Without connectivity no request is made and only the no-internet alert appears; the
        // toolbar below is still configured.
        if(Utils.isInternetAvailable(this))
        {
            getLocations();
        }
        else
        {
            Utils.ShowAlertDialogClose(getString(R.string.nointernet), LocationsActivity.this, this);
        }

        final Toolbar toolbar = findViewById(R.id.toolbar_top);
        // parseColor throws IllegalArgumentException for a malformed colour, so the stored colour
        // must be a #RRGGBB or #AARRGGBB string.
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
        title.setText(getString(R.string.locations));
        setSupportActionBar(toolbar);
        // The built-in title is hidden because the custom toolbar_title view shows the text
        // instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        actionBar = getSupportActionBar();
    }

    /**
     * Builds an AlertDialog whose whole content is the progressdialog layout, and keeps it in
     * dialog so later steps can dismiss it.
     */
    private void ShowDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(R.layout.progressdialog);
        dialog = builder.create();
        dialog.show();
    }

    private void getLocations()
    {
        OkHttpClient client = new OkHttpClient();

        // HttpUrl.parse returns null for an invalid URL, so the resource must hold a full http or
        // https URL or newBuilder throws NullPointerException.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(getString(R.string.getlocationsurl)).newBuilder();

        String url = urlBuilder.build().toString();

        // Sends the session token, the current event id and three device-description headers; no
        // query parameters are added to the URL.
        Request request = new Request.Builder().addHeader("token",almacen.getToken()).addHeader("eid",String.valueOf(almacen.getEvento().getId()))
                .addHeader("operatingsystem","Android").addHeader("mobilemodel",Utils.getDeviceName()).addHeader("mobileversion",String.valueOf(Utils.getAndroidVersion())).url(url).build();

        // enqueue runs these callbacks on an OkHttp worker thread, so every UI change below is
        // posted with runOnUiThread.
        client.newCall(request).enqueue(new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                LocationsActivity.this.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Utils.ShowAlertDialogClose(getString(R.string.httperror), LocationsActivity.this, LocationsActivity.this);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                if(response.isSuccessful())
                {
                    // A response body can be read only once, so it is stored before parsing.
                    final String salida = response.body().string();

                    locations = getLocationsFromJSON(salida);

                    // Zero locations also covers a body that failed JSON parsing, because
                    // getLocationsFromJSON returns an empty or partial list instead of throwing.
                    if(locations.size()>0)
                    {
                        // createLayout runs on this worker thread: it builds views here and posts
                        // each addView to the UI thread.
                        createLayout(locations);
                    }
                    else
                    {
                        LocationsActivity.this.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Replacing the content view discards the earlier toolbar, so it
                                // is looked up again and given the same colour, title and back
                                // arrow.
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
                                title.setText(getString(R.string.locations));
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
                    // Non-2xx responses are told apart by body text: a body containing the
                    // session-expired string leads to the login prompt, anything else to a closing
                    // error alert.
                    if(response.body().string().contains(getString(R.string.sessionexpired)))
                    {
                        LocationsActivity.this.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Utils.ShowAlertDialogLogin(LocationsActivity.this, LocationsActivity.this);
                            }
                        });
                    }
                    else
                    {
                        LocationsActivity.this.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), LocationsActivity.this, LocationsActivity.this);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Lists categories alphabetically ignoring case, each as a header TextView followed by every
     * location whose type equals it ignoring case; locations whose type matches no category are
     * never added. Example: categorias ["hotel", "Airport"] sorts to ["Airport", "hotel"], becomes
     * ["Airport", "Hotel"], and a location of type "HOTEL" is listed under Hotel. The work is
     * categories times locations comparisons.
     */
    private void createLayout(final ArrayList<Location>locations)
    {
        Collections.sort(categorias, new Comparator<String>() {

            @Override
            public int compare(String s1, String s2) {
                return s1.compareToIgnoreCase(s2);
            }
        });

        // Capitalizing after the sort keeps the order, since the sort already ignored case, and
        // the type check below also ignores case so matches are unaffected.
        for(int i=0; i<categorias.size();i++)
            categorias.set(i, getCapitalizedString(categorias.get(i)));

        for(int i=0; i<categorias.size(); i++)
        {
            final TextView cat = new TextView(this);
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Margin and padding are raw pixels; text size 18 is in sp, the default unit of
            // setTextSize.
            p.topMargin=10;
            cat.setPadding(20,5,0,5);
            cat.setBackgroundColor(Color.parseColor(almacen.getColor()));
            cat.setText(categorias.get(i));
            cat.setTextColor(getColor(R.color.white));
            cat.setTextSize(18);
            cat.setTypeface(cat.getTypeface(), Typeface.BOLD);

            // Runnables posted to the UI thread run in queue order, so each header is added before
            // its own location rows.
            LocationsActivity.this.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    ll.addView(cat, p);
                }
            });

            for(int s=0; s<locations.size(); s++)
            {
                if(locations.get(s).getType().equalsIgnoreCase(categorias.get(i)))
                {
                    final LocationsComponent lC = new LocationsComponent(LocationsActivity.this, locations.get(s), this, almacen);

                    LocationsActivity.this.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            ll.addView(lC);
                        }
                    });
                }
            }
        }

        // Reached once all additions are queued, not necessarily after they have run.
        if(dialog.isShowing())
            dialog.dismiss();
    }

    /**
     * Lower-cases the whole string and upper-cases only the first character, e.g. "TRANSPORT AREA"
     * becomes "Transport area"; substring(0,1) needs at least one character.
     */
    private String getCapitalizedString(String string)
    {
        string = string.toLowerCase();
        String initial = string.substring(0,1).toUpperCase();
        String rest = string.substring(1);
        return initial+rest;
    }

    /**
     * Keeps entries whose "language" equals the device language code, falling back to the
     * defaultlanguage resource when none match; categories and locations fall back independently,
     * so one can use the device language while the other uses the default. categorias is reset on
     * every call. A JSONException stops parsing and keeps what was read so far, e.g. a missing
     * "categoryTwo" leaves both lists empty.
     */
    private ArrayList<Location> getLocationsFromJSON(String data)
    {
        // getLanguage gives a lower-case code such as "es" or "en"; entry language values must use
        // the same form to match.
        Locale locale = getResources().getConfiguration().locale;

        String language = locale.getLanguage();

        String defaultLanguage = getString(R.string.defaultlanguage);

        ArrayList<Location>locations = new ArrayList<>();

        categorias = new ArrayList<>();

        try
        {
            JSONObject json = new JSONObject(data);
            JSONArray datos = json.getJSONArray("data");
            JSONArray cats = json.getJSONArray("categoryTwo");
            boolean catFound = false;
            boolean locationFound = false;
            for(int i=0; i<cats.length(); i++)
            {
                JSONObject cat = cats.getJSONObject(i);
                if(cat.getString("language").equals(language))
                {
                    categorias.add(cat.getString("cat"));
                    catFound=true;
                }
            }
            if(!catFound)
            {
                for(int i=0; i<cats.length(); i++)
                {
                    JSONObject cat = cats.getJSONObject(i);
                    if(cat.getString("language").equals(defaultLanguage))
                    {
                        categorias.add(cat.getString("cat"));
                    }
                }
            }
            for(int i=0; i<datos.length(); i++)
            {
                Location location = new Location();
                JSONObject item = datos.getJSONObject(i);
                // Only entries in the current language are kept; locationFound records that at
                // least one was found.
                if(item.getString("language").equals(language))
                {
                    location.setId(item.getInt("id"));
                    location.setAddress(item.getString("address"));
                    location.setDescription(item.getString("description"));
                    location.setEventId(item.getInt("eid"));
                    location.setName(item.getString("name"));
                    location.setType(item.getString("type"));
                    location.setImageUrl(item.getString("image"));
                    locationFound=true;
                    locations.add(location);
                }
            }
            // Fallback runs only when no entry matched the device language.
            if(!locationFound)
            {
                for(int i=0; i<datos.length(); i++)
                {
                    Location location = new Location();
                    JSONObject item = datos.getJSONObject(i);
                    if(item.getString("language").equals(defaultLanguage))
                    {
                        location.setId(item.getInt("id"));
                        location.setAddress(item.getString("address"));
                        location.setDescription(item.getString("description"));
                        location.setEventId(item.getInt("eid"));
                        location.setName(item.getString("name"));
                        location.setType(item.getString("type"));
                        location.setImageUrl(item.getString("image"));
                        locations.add(location);
                    }
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return locations;
    }

    /**
     * finish closes the screen before the default up handling runs.
     */
    @Override
    public boolean onSupportNavigateUp()
    {
        finish();
        return super.onSupportNavigateUp();
    }
}
