/*
 * Shows one speaker's details. onCreate reads the speaker id from the launching intent, tints the
 * header, toolbar and floating button with the colour held by the application object, and, when a
 * connection is available, starts an asynchronous OkHttp request for that speaker. The callback
 * parses the JSON reply into the speaker field and posts each view change back to the UI thread
 * with runOnUiThread: photo or monogram, name line, company, description, one FileComponent per
 * document, and hiding the button. The application object's speaker-item-clicked flag is set true
 * on creation and cleared by the toolbar arrow and by the back button. Failed requests and error
 * replies show a closing dialog, or a login dialog when the body contains the session-expired
 * text.
 */
package beldedor.solutions.teva.activities.modules;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.amulyakhare.textdrawable.TextDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.components.FileComponent;
import beldedor.solutions.teva.model.Document;
import beldedor.solutions.teva.model.Speaker;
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

public class SpeakerDetailActivity extends AppCompatActivity
{
    private ActionBar actionBar;
    /**
     * Speaker id taken from the intent extra "idSpeaker"; it is sent as the "id" header of the
     * request, not as part of the URL.
     */
    private int idSpeaker;
    /**
     * Stays null until the network callback assigns it on the OkHttp worker thread; the button's
     * click handler checks for null, so a tap before the reply arrives does nothing.
     */
    private Speaker speaker;
    private ImageView profileImage,separador;
    private TextView speakerName,speakerCompany,speakerDescription;
    private RelativeLayout speakeRl;
    /**
     * Container to which the callback appends one FileComponent per document, in the order the
     * JSON lists them.
     */
    private LinearLayout ll;
    /**
     * Application object cast in onCreate; it supplies the theme colour string given to
     * Color.parseColor and holds the speaker-item-clicked flag.
     */
    private Almacen almacen;
    private FloatingActionButton fab;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.speaker_detail_layout);

        almacen = ((Almacen)getApplication());

        // The flag stays true while this screen is open; the toolbar arrow and onBackPressed set
        // it back to false.
        almacen.setSpeakerItemClicked(true);

        //Obtener el id del extra
        idSpeaker = getIntent().getExtras().getInt("idSpeaker");
        profileImage = findViewById(R.id.profile);
        speakerName = findViewById(R.id.speakername);
        speakerCompany = findViewById(R.id.speakercompany);
        speakerDescription = findViewById(R.id.description);

        speakerName.setTextColor(getColor(R.color.white));
        speakerCompany.setTextColor(getColor(R.color.white));

        speakeRl = findViewById(R.id.speakerl);
        // Color.parseColor throws IllegalArgumentException for text it cannot read, so the stored
        // colour must be a form such as "#RRGGBB"; the same value tints the button, toolbar and
        // monogram.
        speakeRl.setBackgroundColor(Color.parseColor(almacen.getColor()));

        fab = findViewById(R.id.more);
        fab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(almacen.getColor())));

        separador = findViewById(R.id.separador);
        ll = findViewById(R.id.ll);

        //Obtener el ponente dado el id
        //-Verificar si hay internet
        if(Utils.isInternetAvailable(this))
        {
            // The request is asynchronous, so onCreate goes on to build the toolbar and listeners
            // before any reply arrives.
            getSpeaker(idSpeaker);
        }
        else
        {
            Toast.makeText(this,getString(R.string.nointernet),Toast.LENGTH_LONG).show();
            // finish only schedules closing; the rest of onCreate still runs and sets up the
            // toolbar.
            finish();
        }

        Toolbar toolbar = findViewById(R.id.toolbar_top);
        toolbar.setBackgroundColor(Color.parseColor(almacen.getColor()));

        TextView title =  toolbar.findViewById(R.id.toolbar_title);
        ImageView flecha = toolbar.findViewById(R.id.flecha);
        flecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is cleared before finishing, so the application object no longer
                // reports the detail screen as open.
                almacen.setSpeakerItemClicked(false);
                finish();
            }
        });
        title.setText(getString(R.string.speakerdetails));
        setSupportActionBar(toolbar);
        // The toolbar's own TextView shows the title, so the default action bar title is turned
        // off to avoid showing it twice.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        actionBar = getSupportActionBar();

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(speaker!=null) {
                    // Both the text "null" in any case and the empty string mean there is no
                    // description, so no dialog opens; the parser stores a JSON null as the text
                    // "null".
                    if(!speaker.getDescription().equalsIgnoreCase("null") && !speaker.getDescription().equalsIgnoreCase(""))
                    {
                        Utils.ShowAlertDialog(speaker.getDescription(), SpeakerDetailActivity.this);
                    }
                }
            }
        });

        if(speaker!=null) {
            //Ocultar el fab dependiendo de la descripción del ponente
            if (speaker.getDescription() == null || speaker.getDescription().equalsIgnoreCase("null")) {
                fab.hide();
            }
        }


    }


    //Metodo para obtener la información del ponente dado el id
    private void getSpeaker(int id)
    {
        // A new client is built for each call; its callbacks run on an OkHttp worker thread, not
        // on the UI thread.
        OkHttpClient client = new OkHttpClient();

        // The endpoint comes from a string resource and gets no query parameters; every value the
        // server needs travels in the headers below.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(getString(R.string.getsinglespeaker)).newBuilder();

        String urlSpeaker = urlBuilder.build().toString();

        Request request = new Request.Builder()
                .addHeader("id",String.valueOf(id))
                .addHeader("operatingsystem","Android")
                .addHeader("mobilemodel", Utils.getDeviceName())
                .addHeader("mobileversion",String.valueOf(Utils.getAndroidVersion()))
                .url(urlSpeaker)
                .build();

        // enqueue returns at once; later, exactly one of onFailure or onResponse runs on a
        // background thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e)
            {
                // Dialogs must be shown from the UI thread, so the error dialog is posted there.
                SpeakerDetailActivity.this.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run() {
                        Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), SpeakerDetailActivity.this , SpeakerDetailActivity.this);
                    }
                });

            }
            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                if(response.isSuccessful())
                {
                    // string() reads the whole body, and a body can be read only once, so the text
                    // is kept in a local.
                    String body = response.body().string();

                    // The field is written here on the worker thread; the runnables posted below
                    // read it when they run on the UI thread.
                    SpeakerDetailActivity.this.speaker = getSpeakerFromJSON(body);
                    String image = speaker.getImageUrl();

                    // "null", "NULL" and "" all mean no image; only a real URL is loaded through
                    // Glide, cropped to a circle, unless the screen was closed before the reply.
                    if(image!=null && !SpeakerDetailActivity.this.speaker.getImageUrl().equals("null") && !SpeakerDetailActivity.this.speaker.getImageUrl().equals("NULL") && !SpeakerDetailActivity.this.speaker.getImageUrl().equals("")) {
                        Uri uri = Uri.parse(SpeakerDetailActivity.this.speaker.getImageUrl());
                        SpeakerDetailActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Glide.with throws IllegalArgumentException for a destroyed
                                // activity, so the load is skipped once the screen is gone.
                                if (isDestroyed()) return;
                                Glide.with(SpeakerDetailActivity.this)
                                        .load(uri)
                                        .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                                        .into(SpeakerDetailActivity.this.profileImage);
                            }});
                    }

                    else
                    {
                        // Monogram fallback from the first letter of the last name; an empty last
                        // name, or one left null by a failed parse, gives an empty monogram.
                        String lastName = SpeakerDetailActivity.this.speaker.getLastName() != null ? SpeakerDetailActivity.this.speaker.getLastName() : "";
                        // Math.min keeps substring within range: "pérez" gives "p", which becomes
                        // "P" below.
                        String firstLetter =  lastName.substring(0, Math.min(1, lastName.length()));
                        // The round drawable is built here on the worker thread from the letter
                        // and the theme colour; only setting it on the view is posted to the UI
                        // thread.
                        TextDrawable drawable = TextDrawable.builder()
                                .buildRound(firstLetter.toUpperCase(), Color.parseColor(almacen.getColor()));

                        SpeakerDetailActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SpeakerDetailActivity.this.profileImage.setImageDrawable(drawable);
                            }
                        });
                    }

                    //Poner los campos de texto
                    SpeakerDetailActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Format is "treatment lastname, name", e.g. "Dr. Pérez, Ana"; a JSON
                            // null treatment is left out, as the speakers list does.
                            String nombre=speaker.getLastName()+", "+speaker.getName();
                            if (speaker.getTreatment()!=null && !speaker.getTreatment().equalsIgnoreCase("null")) {
                                nombre=speaker.getTreatment() +" "+nombre;
                            }
                            speakerName.setText(nombre);

                            //Verificar si el parametro de compañia es null
                            if(speaker.getCompany()!=null && !speaker.getCompany().equalsIgnoreCase("null"))
                            {
                                // Otherwise the company view keeps whatever text the layout gives
                                // it.
                                speakerCompany.setText(speaker.getCompany());
                            }


                            // Only the text "null" is screened here, so an empty description is
                            // set as empty text and the separator is still shown.
                            if(!speaker.getDescription().equalsIgnoreCase("null"))
                            {
                                speakerDescription.setText(speaker.getDescription());
                                separador.setVisibility(View.VISIBLE);
                            }

                        }
                    });

                    //Recorrer el arreglo de documentos y crear el layout
                    if(speaker.getDocuments()!=null && speaker.getDocuments().size()!=0)
                    {
                        //Recorrer los documentos y crear los componentes
                        for(int i=0;i<speaker.getDocuments().size();i++)
                        {
                            // Each FileComponent is created on the worker thread and only addView
                            // is posted; posted runnables run in order, so the documents keep
                            // their JSON order.
                            final Document document = speaker.getDocuments().get(i);
                            final FileComponent file = new FileComponent( SpeakerDetailActivity.this,document, SpeakerDetailActivity.this, SpeakerDetailActivity.this.almacen);
                            SpeakerDetailActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ll.addView(file);
                                }
                            });
                        }
                    }

                    //Verificar si el ponente tiene la descripción
                    if(speaker.getDescription()==null || speaker.getDescription().equalsIgnoreCase("null"))
                    {
                        // An empty description is not caught by this test, so the button stays
                        // visible, though a tap on it then opens nothing.
                        SpeakerDetailActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fab.hide();
                            }
                        });
                    }

                }

                else
                {
                    // Error replies are read as well, so their text can be checked for the
                    // session-expired marker held in resources.
                    String body = response.body().string();
                    //Verificar el body de la respuesta
                    if(body.contains(getString(R.string.sessionexpired)))
                    {
                        SpeakerDetailActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogLogin(SpeakerDetailActivity.this, SpeakerDetailActivity.this);
                            }
                        });
                    }
                    else
                    {
                        SpeakerDetailActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), SpeakerDetailActivity.this, SpeakerDetailActivity.this);
                            }
                        });
                    }
                }
            }
        });
    }

    //Metod apra obtener objeto de tipo speaker dado el json String
    private Speaker getSpeakerFromJSON(String jsonPonente)
    {
        // The Speaker is returned even when parsing fails: fields set before the failing key keep
        // their values, and the rest keep the Speaker defaults.
        Speaker s = new Speaker();
        try {
            // Expected shape is {"data": {speaker fields, "document": [...]}}; any missing key
            // throws JSONException, which ends parsing at that point.
            JSONObject jsonObject = new JSONObject(jsonPonente);

            //Objeto data
            JSONObject data = jsonObject.getJSONObject("data");

            //Poblar la información
            s.setId( data.getInt("id") );
            s.setEventId( data.getInt("eid") );
            // getString turns a JSON null into the text "null", which is why the callers compare
            // image, company and description against "null".
            s.setImageUrl( data.getString("image") );
            s.setName( data.getString("name") );
            s.setCompany( data.getString("company"));
            s.setDescription(data.getString("description"));
            s.setRoom( data.getString("room") );
            s.setTreatment( data.getString("treatment"));
            s.setLastName(data.getString("lastname"));

            // The "document" key must be present; an empty array leaves the documents unset, and
            // the caller treats null and empty the same way.
            JSONArray documentos = data.getJSONArray("document");
            //Verificar si viene con información el json array
            if(documentos.length()>0)
            {
                ArrayList<Document> listDocuments = new ArrayList<>();
                //Recorrer
                for(int i=0;i<documentos.length();i++)
                {
                    JSONObject docJson = documentos.getJSONObject(i);
                    Document doc = new Document();
                    String extension = docJson.getString("extension");
                    // The dot is added here, so a server value of "pdf" is stored as ".pdf".
                    doc.setExtension(("."+extension));
                    doc.setId( docJson.getInt("id") );
                    doc.setTitle( docJson.getString("title") );
                    doc.setFile( docJson.getString("file"));

                    listDocuments.add(doc);
                }
                s.setDocuments(listDocuments);
            }
        }catch (JSONException e)
        {
            // The error is only logged; the caller receives the partly filled Speaker.
            e.printStackTrace();
        }
        return s;
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The flag is cleared after super, so it also ends up false when back leaves the screen.
        almacen.setSpeakerItemClicked(false);
    }
}
