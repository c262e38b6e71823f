/*
 * Lists the event's speakers grouped under letter headers. onCreate shows a progress dialog and,
 * when online, enqueues an OkHttp request that carries the stored token and event id. On the
 * worker thread the reply becomes Speaker objects for the device language, or for the default
 * language from resources if none match. generateLayout then builds one coloured header for each
 * distinct last-name initial, in sorted order, each followed by a SpeakerComponent for every
 * speaker with that initial; every addView is posted to the UI thread, and the progress dialog is
 * dismissed at the end. An empty list swaps in a separate empty-state layout with its own toolbar,
 * and failed requests or error replies show closing or login dialogs.
 */
package beldedor.solutions.teva.activities.modules;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.components.SpeakerComponent;
import beldedor.solutions.teva.model.Speaker;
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

/*Este activity nos permite visualizar los ponentes del evento*/

public class SpeakersActivity extends AppCompatActivity
{

    /**
     * Vertical container to which headers and speaker rows are appended, in the order their
     * runnables are posted.
     */
    private LinearLayout ll;
    /**
     * Assigned on the OkHttp worker thread once the reply is parsed; it is never null after that,
     * though it may be empty.
     */
    private ArrayList<Speaker> listPonentes;
    private ActionBar actionBar;
    private Almacen almacen;
    /**
     * Progress dialog created in ShowDialog before the request starts; it is dismissed after the
     * layout is built or when the empty view replaces it.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.speakers_layout);

        almacen = (Almacen)getApplication();

        // The dialog is shown before the request so it stays up for the whole wait; it is also
        // created when there is no connection and the screen finishes at once.
        ShowDialog();

        ll = findViewById(R.id.ll);

        //Verificar la conexion a internet
        if(Utils.isInternetAvailable(this))
        {
            //Petición asincrona para obtener los ponentes
            obtenerPonentes();
        }
        else
        {
            Toast.makeText(this,getString(R.string.nointernet),Toast.LENGTH_LONG).show();
            finish();
        }

        Toolbar toolbar = findViewById(R.id.toolbar_top);
        toolbar.setBackgroundColor(Color.parseColor(almacen.getColor()));

        TextView title =  toolbar.findViewById(R.id.toolbar_title);
        ImageView flecha = toolbar.findViewById(R.id.flecha);
        flecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setText(getString(R.string.speakers));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        actionBar = getSupportActionBar();
    }


    /**
     * Builds an AlertDialog whose only content is the progress layout; it has no buttons, and the
     * code dismisses it once the list is built or found empty.
     */
    private void ShowDialog()
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        dialogBuilder.setView(R.layout.progressdialog);
        dialog = dialogBuilder.create();
        dialog.show();
    }


    //Obtener los ponentes para generar las vistas
    private void obtenerPonentes()
    {
        // A new client is built for each call; its callbacks run on an OkHttp worker thread.
        OkHttpClient client = new OkHttpClient();

        // The URL comes from a string resource and gets no query parameters; the token and event
        // id travel as headers.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(getString(R.string.getspeakersurl)).newBuilder();

        String urlPonentes = urlBuilder.build().toString();

        // The application object must already hold a token and a current event when this screen
        // opens, since both are read here to build the headers.
        Request request = new Request.Builder()
                .addHeader("token",almacen.getToken())
                .addHeader("eid",String.valueOf(almacen.getEvento().getId()))
                .addHeader("operatingsystem","Android")
                .addHeader("mobilemodel", Utils.getDeviceName())
                .addHeader("mobileversion",String.valueOf(Utils.getAndroidVersion()))
                .url(urlPonentes)
                .build();

        // enqueue returns at once; exactly one of onFailure or onResponse runs later, off the UI
        // thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e)
            {
                SpeakersActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), SpeakersActivity.this , SpeakersActivity.this);
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                if(response.isSuccessful())
                {
                    String body = response.body().string();

                    // getPonentesFromJSON never returns null, so the size check below is always
                    // possible; a parse failure yields whatever entries were read before it.
                    SpeakersActivity.this.listPonentes = getPonentesFromJSON(body);

                    // With speakers present, generateLayout runs right here on the worker thread;
                    // it creates views there and posts only the attach steps to the UI thread.
                    if(listPonentes.size()>0) {
                        //Crear el layout de los ponentes
                        generateLayout(listPonentes);
                    }
                    //El layout esta vació
                    else
                    {
                        SpeakersActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Replacing the content view drops the old toolbar, so the empty
                                // layout's toolbar is coloured, titled and wired again the same
                                // way as in onCreate.
                                setContentView(R.layout.emptytravels);

                                Toolbar toolbar = findViewById(R.id.toolbar_top);
                                toolbar.setBackgroundColor(Color.parseColor(almacen.getColor()));

                                TextView title =  toolbar.findViewById(R.id.toolbar_title);
                                ImageView flecha = toolbar.findViewById(R.id.flecha);
                                flecha.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        finish();
                                    }
                                });
                                title.setText(getString(R.string.speakers));
                                setSupportActionBar(toolbar);
                                getSupportActionBar().setDisplayShowTitleEnabled(false);
                                actionBar = getSupportActionBar();
                                // This checks that the dialog is still up before dismissing it.
                                if(dialog.isShowing())
                                {
                                    dialog.dismiss();
                                }
                            }
                        });
                    }
                }

                else
                {
                    // Error bodies are read so their text can be checked for the session-expired
                    // marker.
                    String body = response.body().string();
                    //Verificar el body de la respuesta
                    if(body.contains(getString(R.string.sessionexpired)))
                    {
                        SpeakersActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogLogin(SpeakersActivity.this, SpeakersActivity.this);
                            }
                        });
                    }
                    else
                    {
                        SpeakersActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), SpeakersActivity.this, SpeakersActivity.this);
                            }
                        });
                    }
                }
            }
        });
    }

    //Metodo pra generar el layout de los ponentes
    private void generateLayout(final ArrayList<Speaker> speakers)
    {
        //Verificar que el listado de ponentes no sea nulo
        if(speakers!=null)
        {
            //Obtener los apellidos
            ArrayList<String> initials = getInitials(speakers);

            // The LinkedHashSet drops duplicates but keeps the sorted order: ["A","B","B","M"]
            // becomes ["A","B","M"].
            ArrayList<String> uniqueList = new ArrayList<String>(new LinkedHashSet<String>(initials));

            // One pass per header letter; the inner loop scans every speaker, so the work grows
            // with letters times speakers.
            for(int i=0;i<uniqueList.size();i++) {
                //Crear el encabezado
                final RelativeLayout rl = new RelativeLayout(this);
                rl.setBackgroundColor(Color.parseColor(almacen.getColor()));
                //Crear las iniciales
                final TextView initialsTV = new TextView(this);
                // The height of 60 and the start margin of 10 are raw pixel values, not scaled by
                // screen density.
                final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 60);
                params.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
                initialsTV.setText(uniqueList.get(i));
                initialsTV.setTextColor(getColor(R.color.white));
                initialsTV.setTextSize(16f);
                initialsTV.setGravity(Gravity.CENTER);
                params.setMarginStart(10);

                // The header is attached on the UI thread; posts run in order, so each header
                // lands before the speaker rows posted after it.
                SpeakersActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rl.addView(initialsTV,params);
                        ll.addView(rl);
                    }
                });

                // A speaker goes under this header when the first letter of the lower-cased last
                // name equals the lower-cased header: "pérez" gives "p", which matches header "P";
                // an empty last name gives "" and matches an empty header.
                for (int x = 0; x < speakers.size(); x++) {
                    //Hacer el filter con esa inicial
                    if (speakers.get(x).getLastName().toLowerCase().substring(0, Math.min(1, speakers.get(x).getLastName().length())).equals(uniqueList.get(i).toLowerCase())) {
                        //Obtener los datos del ponente

                        final SpeakerComponent speaker = new SpeakerComponent(this, speakers.get(x).getId(), this, almacen);

                        //Verificar el treatment
                        if ( speakers.get(x).getTreatment()!=null && !speakers.get(x).getTreatment().equalsIgnoreCase("null")) {
                            // The treatment is put before the first name only, e.g. "Dr. Ana"; the
                            // last name is not added to this text.
                            speaker.setName( speakers.get(x).getTreatment() + " " + speakers.get(x).getName());
                        } else
                        {
                            speaker.setName( speakers.get(x).getName());
                        }

                        //Verificar la compañia
                        if(speakers.get(x).getCompany()!=null && !speakers.get(x).getCompany().equalsIgnoreCase("null")) {
                            speaker.setCompany( speakers.get(x).getCompany());
                        }

                        //Verificar si se muestra la imagen o el monograma
                        if(speakers.get(x).getImageUrl().equals("null") || speakers.get(x).getImageUrl().equals("") || speakers.get(x).getImageUrl().equals("NULL"))
                        {
                            // The monogram uses the header letter, so it always matches the group
                            // the row sits in.
                            speaker.setImage(false,uniqueList.get(i),null);
                        }
                        else
                        {
                            speaker.setImage( true, null, speakers.get(x).getImageUrl());
                        }

                        // Posted after this group's header post, so each row appears under its own
                        // letter.
                        SpeakersActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ll.addView(speaker);
                            }
                        });
                    }
                }
            }

        }

        // Runs after every add has been posted, and also when speakers is null, so the spinner
        // does not outlast the layout step.
        if(dialog.isShowing())
        {
            dialog.dismiss();
        }
    }

    //Metodo para generar el arraylist con las iniciales de los ponentes
    private ArrayList<String> getInitials(ArrayList<Speaker> lista)
    {
        // Gives one upper-cased first letter per speaker, with duplicates kept: last names
        // "smith", "Adams", "Soto" give ["S","A","S"], sorted to ["A","S","S"].
        ArrayList<String> resultado = new ArrayList<>();
        for(int i=0;i<lista.size();i++)
        {
            //Obtener la primera inicial de la lista
            String primera = lista.get(i).getLastName().substring(0, Math.min(1, lista.get(i).getLastName().length()));
            resultado.add(primera.toUpperCase());
        }
        // Since the entries are already upper-case, this is plain character order, so an accented
        // initial such as "É" sorts after "Z".
        Collections.sort(resultado, String.CASE_INSENSITIVE_ORDER);
        return resultado;
    }


    //Method to extract the list of speakers from a JSON string
    private ArrayList<Speaker> getPonentesFromJSON(String json)
    {
        // The list is returned even when parsing stops partway; entries added before the error
        // remain.
        ArrayList<Speaker> lista = new ArrayList<>();
        try
        {
            //Objeto padre
            JSONObject jsonObject = new JSONObject(json);
            //Arreglo de ponentes
            JSONArray ponentes = jsonObject.getJSONArray("data");

            // getLanguage gives a lower-case code such as "es", which must equal an entry's
            // "language" field exactly.
            String currentLanguage = getResources().getConfiguration().locale.getLanguage();
            String defaultLanguage = getString(R.string.defaultlanguage);
            // Set once any entry matches the device language; if none do, a second pass keeps the
            // entries in the default language.
            boolean isLanguageAvailable = false;
            //Recorrer
            for(int i=0;i<ponentes.length();i++)
            {
                JSONObject ponente = ponentes.getJSONObject(i);

                String language = ponente.getString("language");

                // Example: device "en" with entries in "en" and "es" keeps only the "en" ones;
                // device "fr" matches none and falls through to the default pass.
                if(currentLanguage.equals(language))
                {
                    //Crear el objeto y poblarlo
                    Speaker s = new Speaker();
                    s.setId( ponente.getInt("id") );
                    s.setEventId( ponente.getInt("eid") );
                    s.setImageUrl( ponente.getString("image") );
                    s.setTreatment( ponente.getString("treatment") );
                    s.setName( ponente.getString("name") );
                    s.setLastName( ponente.getString("lastname") );
                    s.setCompany( ponente.getString("company") );
                    s.setDescription( ponente.getString("description") );
                    s.setRoom( ponente.getString("room") );

                    lista.add(s);

                    isLanguageAvailable = true;
                }
            }

            // Fallback pass over the same array, run only when the first pass kept nothing.
            if(!isLanguageAvailable)
            {
                for(int i=0;i<ponentes.length();i++)
                {
                    JSONObject ponente = ponentes.getJSONObject(i);
                    String language = ponente.getString("language");

                    // Keeps the entries whose language equals the default language from resources;
                    // if that also matches none, the list stays empty and the empty view is shown.
                    if(defaultLanguage.equals(language))
                    {
                        //Crear el objeto y poblarlo
                        Speaker s = new Speaker();
                        s.setId( ponente.getInt("id") );
                        s.setEventId( ponente.getInt("eid") );
                        s.setImageUrl( ponente.getString("image") );
                        s.setTreatment( ponente.getString("treatment") );
                        s.setName( ponente.getString("name") );
                        s.setLastName( ponente.getString("lastname") );
                        s.setCompany( ponente.getString("company") );
                        s.setDescription( ponente.getString("description") );
                        s.setRoom( ponente.getString("room") );

                        lista.add(s);
                    }
                }
            }

        }catch (JSONException e)
        {
         // The error is only logged; entries parsed before it stay in the list that is returned.
         e.printStackTrace();
        }
        return lista;
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }
}
