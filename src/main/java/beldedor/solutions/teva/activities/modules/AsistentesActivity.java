/*
 * Fetches the current event's attendee list from a web service and shows it as a scrolling list
 * grouped under letter headers taken from each attendee's last name. onCreate shows a progress
 * dialog, wires the search box and toolbar, and sends the request only when a connection is
 * available. The OkHttp callback parses the JSON into listAsistentes, then calls generateLayout or
 * swaps to an empty-state screen. Each search keystroke filters listAsistentes by full name and
 * rebuilds the whole layout. The progress dialog is closed either at the end of generateLayout or
 * in the empty-result branch.
 */
package beldedor.solutions.teva.activities.modules;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.components.AssistantComponent;
import beldedor.solutions.teva.model.AsistenteModel;
import beldedor.solutions.teva.utils.Almacen;
import beldedor.solutions.teva.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsistentesActivity extends AppCompatActivity
{
    /**
     * Application-wide object that supplies the event, session token, theme color and the flag
     * that guards opening a detail screen.
     */
    private Almacen almacen;
    /**
     * Full list from the last successful fetch, assigned on the OkHttp callback thread and empty
     * until then; the search filter always reads from this list, never from the filtered one.
     */
    private ArrayList<AsistenteModel> listAsistentes = new ArrayList<>();
    /**
     * Container that generateLayout empties and refills on every rebuild.
     */
    private LinearLayout ll;
    /**
     * Progress dialog opened in onCreate and dismissed once content or the empty state is shown.
     */
    private Dialog dialog;
    private SearchView sView;
    private ActionBar actionBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        almacen = (Almacen)getApplication();
        setContentView(R.layout.asistentes_layout);

        // Shown before the request is sent so it covers the whole network wait.
        ShowDialog();

        ll = findViewById(R.id.ll);
        sView = findViewById(R.id.searchview);
        // A tap anywhere on the search view expands it, not only a tap on its icon.
        sView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sView.setIconified(false);
            }
        });

        sView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                // Filtering already happens as the text changes, so submit adds nothing and leaves
                // default handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                // Builds a new filtered list on each keystroke with case-insensitive substring
                // matching. For example, "an" keeps "Ana Ruiz" and "Juan Soto".
                ArrayList<AsistenteModel> temp = new ArrayList<>();

                for (int i = 0; i < listAsistentes.size(); i++)
                {
                    if(listAsistentes.get(i).getFullName().toLowerCase().contains(newText.toLowerCase()))
                    {
                        temp.add(listAsistentes.get(i));
                    }

                }

                // An empty query shows the full list object itself rather than the filtered copy.
                if(newText.equals(""))
                {
                    temp = listAsistentes;
                }
                // Rebuilds the entire list, headers included, from the chosen subset.
                generateLayout(temp);

                return false;
            }
        });

        // With no connection no request is made, and an alert that closes the screen is shown
        // instead.
        if(Utils.isInternetAvailable(AsistentesActivity.this))
        {
            obtenerAsistentes();
        }
        else
        {
            Utils.ShowAlertDialogClose(getString(R.string.nointernet),this,AsistentesActivity.this);
        }

        Toolbar toolbar = findViewById(R.id.toolbar_top);
        toolbar.setBackgroundColor(Color.parseColor(almacen.getColor()));
        TextView title = toolbar.findViewById(R.id.toolbar_title);
        title.setText(getString(R.string.attendants));

        ImageView flecha = toolbar.findViewById(R.id.flecha);
        flecha.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        // The custom toolbar becomes the action bar, and its built-in title is hidden because
        // toolbar_title already shows the text.
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        actionBar = getSupportActionBar();
    }

    private void ShowDialog()
    {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(R.layout.progressdialog);
        dialog = alertDialogBuilder.create();
        dialog.show();
    }

    private void obtenerAsistentes()
    {
        OkHttpClient client = new OkHttpClient();
        // The address comes from a string resource and no query parameters are added, so the URL
        // is that resource after parsing.
        HttpUrl.Builder httpBuilder = HttpUrl.parse(getString(R.string.getattendantsurl)).newBuilder();
        String url = httpBuilder.build().toString();
        // The event id and session token identify the caller. The remaining headers report
        // platform, device model and Android version.
        Request request = new Request.Builder()
                .addHeader("eid", String.valueOf(almacen.getEvento().getId()))
                .addHeader("token", almacen.getToken())
                .addHeader("operatingsystem","Android")
                .addHeader("mobilemodel", Utils.getDeviceName())
                .addHeader("mobileversion", String.valueOf(Utils.getAndroidVersion()))
                .url(url).build();
        // Runs asynchronously, and the callbacks arrive off the UI thread, which is why every UI
        // change below is posted with runOnUiThread.
        client.newCall(request).enqueue(new Callback()
        {
            @Override
            public void onFailure(Call call, final IOException e)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Utils.ShowAlertDialogClose(getString(R.string.errorinrequest),AsistentesActivity.this,AsistentesActivity.this);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                if(response.isSuccessful())
                {
                    final String myResponse=response.body().string();
                    listAsistentes = getAsistentesFromJSON(myResponse);
                    // An empty result, including one produced by a parse error, leads to the
                    // empty-state screen instead of the list.
                    if(listAsistentes.size() > 0)
                    {
                        generateLayout(listAsistentes);
                    }
                    else
                    {
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Replacing the content view discards the views wired in onCreate,
                                // so the toolbar on the new layout has to be set up again here.
                                setContentView(R.layout.emptytravels);

                                Toolbar toolbar = findViewById(R.id.toolbar_top);
                                toolbar.setBackgroundColor(Color.parseColor(almacen.getColor()));
                                TextView title = toolbar.findViewById(R.id.toolbar_title);
                                title.setText(getString(R.string.attendants));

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

                                getSupportActionBar().setDisplayShowTitleEnabled(false);
                                actionBar = getSupportActionBar();
                                // generateLayout is not called on this path, so the progress
                                // dialog must be closed here.
                                if(dialog.isShowing()){dialog.dismiss();}
                            }
                        });

                    }
                }
                else
                {
                    // On a non-success status the body text is searched for the session-expired
                    // message, so the user is sent to log in rather than only told the request
                    // failed.
                    String jResp = response.body().string();
                    if(jResp.contains(getString(R.string.sessionexpired)))
                    {
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Utils.ShowAlertDialogLogin(AsistentesActivity.this,AsistentesActivity.this);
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
                                Utils.ShowAlertDialogClose(getString(R.string.errorinrequest),AsistentesActivity.this,AsistentesActivity.this);
                            }
                        });

                    }
                }
            }
        });
    }

    /**
     * Groups attendees under letter headers. For last names "Diaz", "Alonso" and "diez", the
     * initials become A, D, D, which dedupe to A, D. Header A gets Alonso, and header D gets Diaz
     * and diez. Views are created on the calling thread, while every add to ll is posted to the UI
     * thread in order; one call at a time, so a search and a load never mix their rebuilds.
     */
    private synchronized void generateLayout(final ArrayList<AsistenteModel> listasistentes)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run() {
                // Posted before any add, so the clear runs before the additions queued later from
                // the same thread.
                ll.removeAllViews();
            }
        });

        if(listasistentes != null)
        {
            ArrayList<String> initials = getInitials(listasistentes);
            // LinkedHashSet removes duplicate initials while keeping the already sorted order.
            ArrayList<String> uniqueInitials = new ArrayList<>(new LinkedHashSet<String>(initials));
            for(int i = 0; i < uniqueInitials.size(); i++)
            {
                final RelativeLayout rl = new RelativeLayout(this);
                rl.setBackgroundColor(Color.parseColor(almacen.getColor()));
                final TextView headerText = new TextView(this);
                // Header text is a fixed 60 pixels high, wraps its width and is centered
                // vertically within the colored bar.
                final RelativeLayout.LayoutParams ltParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,60);
                ltParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
                headerText.setText(uniqueInitials.get(i));
                headerText.setTextColor(getColor(R.color.white));
                headerText.setTextSize(16);
                headerText.setGravity(Gravity.CENTER);
                ltParams.setMarginStart(10);

                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run() {
                        rl.addView(headerText,ltParams);
                        ll.addView(rl);
                    }
                });
                // Sorts the given list in place by the model's natural ordering. When
                // listAsistentes itself is passed in, the stored list is reordered too.
                Collections.sort(listasistentes);
                for(int u= 0;u< listasistentes.size();u++)
                {
                    // An attendee goes under a header when the lower-cased first character of its
                    // last name equals the lower-cased header; an empty last name goes under an
                    // empty header.
                    String inicial =listasistentes.get(u).getLastName().substring(0,Math.min(1,listasistentes.get(u).getLastName().length())).toLowerCase();
                    if(inicial.equals(uniqueInitials.get(i).toLowerCase()))
                    {
                        final AssistantComponent asistantComponent = new AssistantComponent(this,listasistentes.get(u),
                                this,almacen);
                        asistantComponent.setName(listasistentes.get(u).getFullName());
                        asistantComponent.setAttendantId(listasistentes.get(u).getAttendantId());
                        asistantComponent.setId(listasistentes.get(u).getId());
                        // The image is treated as missing when it is empty or the text
                        // "null"/"NULL". JSONObject.getString renders a JSON null as "null". A
                        // missing image falls back to a placeholder showing the initial.
                        if(!listasistentes.get(u).getImage().equals("null") && !listasistentes.get(u).getImage().equals("") && !listasistentes.get(u).getImage().equals("NULL"))
                        {
                            asistantComponent.setImage(true,null,listasistentes.get(u).getImage());
                        }
                        else
                        {
                            asistantComponent.setImage(false,uniqueInitials.get(i),null);
                        }

                        asistantComponent.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The application-level flag blocks a second detail screen from
                                // starting on repeated taps; it is only set here, not reset.
                                if (!almacen.isAsistentesItemClicked())
                                {
                                    almacen.setAsistentesItemClicked(true);
                                    final Intent intent = new Intent(AsistentesActivity.this, AsistenteDetailActivity.class);
                                    intent.putExtra("name", asistantComponent.getName());
                                    intent.putExtra("imageUrl", asistantComponent.getImage());
                                    intent.putExtra("attId", asistantComponent.getAttendantId());
                                    intent.putExtra("id", asistantComponent.getId());
                                    startActivity(intent);
                                }
                            }
                        });

                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                ll.addView(asistantComponent);
                            }
                        });

                    }
                }
            }

        }

        if(dialog.isShowing()){dialog.dismiss();}
    }

    /**
     * Returns the upper-cased first letter of every last name, sorted case-insensitively with
     * duplicates kept. Callers dedupe the result.
     */
    private ArrayList<String> getInitials(ArrayList<AsistenteModel> listasistentes)
    {
        ArrayList<String> initials = new ArrayList<>();
        for(int i = 0; i< listasistentes.size();i++)
        {
            String inicial =listasistentes.get(i).getLastName().toUpperCase().substring(0,Math.min(1,listasistentes.get(i).getLastName().length()));
            initials.add(inicial);
        }
        Collections.sort(initials, String.CASE_INSENSITIVE_ORDER);
        return initials;
    }

    /**
     * Expects an object with a "data" array whose entries have id, attendantid, image, name,
     * fullname and lastname. On a JSONException the entries parsed so far are returned, so
     * malformed input yields a partial or empty list rather than an exception.
     */
    private ArrayList<AsistenteModel> getAsistentesFromJSON(String responseJSON)
    {
        ArrayList<AsistenteModel> asistentes = new ArrayList<>();

        try
        {
            JSONObject root = new JSONObject(responseJSON);
            JSONArray data = root.getJSONArray("data");

            for(int i = 0;i<data.length();i++)
            {
                AsistenteModel asistenteModel = new AsistenteModel();
                JSONObject asistente = data.getJSONObject(i);
                asistenteModel.setId(asistente.getInt("id"));
                asistenteModel.setAttendantId(asistente.getInt("attendantid"));
                asistenteModel.setImage(asistente.getString("image"));
                asistenteModel.setName(asistente.getString("name"));
                asistenteModel.setFullName(asistente.getString("fullname"));
                asistenteModel.setLastName(asistente.getString("lastname"));
                asistentes.add(asistenteModel);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return asistentes;
    }

    /**
     * Up navigation closes this screen.
     */
    @Override
    public boolean onSupportNavigateUp()
    {
        finish();
        return super.onSupportNavigateUp();
    }
}
