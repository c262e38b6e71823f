/*
 * Lists the contacts of the event held in Almacen. onCreate shows a progress dialog, sets up a
 * vertical RecyclerView, and requests the contacts using the user token and event id as headers.
 * The OkHttp callback parses the JSON array into ContactModel objects on a worker thread. A
 * non-empty list is handed to ContactsAdapter; an empty list replaces the whole content view with
 * an empty-state layout and rebuilds the toolbar there. Failed responses either prompt a new login
 * when the body mentions an expired session or show a generic error. The progress dialog is
 * dismissed on both the filled and empty paths.
 */
package beldedor.solutions.teva.activities.modules;

import android.app.Dialog;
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
import beldedor.solutions.teva.adapters.ContactsAdapter;
import beldedor.solutions.teva.model.ContactModel;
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

public class ContactosActivity extends AppCompatActivity {

    private Almacen almacen; // Instancia de almacen con los datos del usuario logeado, el token y el evento seleccionado
    private RecyclerView rView; // RecyclerView para desplegar los contactos del evento
    private LinearLayoutManager lManager; // Administrador de posicionamiento para el RecyclerView
    /**
     * Created in ShowDialog at the start of onCreate, so it is already non-null when either
     * response path dismisses it.
     */
    private Dialog dialog; // Dialog para desplegar el mensaje de carga de contactos
    private ArrayList<ContactModel> contactos; // ArrayList de objetos contacto para desplegar en el RecyclerView
    private ActionBar actionBar; // para actualizar la barra de acciones

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_layout);

        // Shown before the request is started so the dialog covers the whole load.
        ShowDialog();
        /**
         * Configura el recyclerView, establece un tamaño fijo para sus items y la adminsitracion de las posiciones
         */
        rView = findViewById(R.id.rView);
        // Tells RecyclerView that adapter changes never resize the list view itself, which lets it
        // skip a full relayout on updates.
        rView.setHasFixedSize(true);
        lManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        rView.setLayoutManager(lManager);

        /**
         * Obtenemos las instancias de almacen con los datos del usuario logeado, el token y el evento seleccionado
         */
        almacen = (Almacen) getApplication();
        // almacen must already be assigned here, because getContacts reads the token and the event
        // from it to build the request headers.
        if (Utils.isInternetAvailable(this))
            getContacts();
        else
            Utils.ShowAlertDialogClose( getString(R.string.nointernet), this, this);
        // toolbar de la parte superior de la pantalla
        Toolbar tb = findViewById(R.id.toolbar_top);
        // The toolbar is configured after the request is started. This still comes first because
        // runOnUiThread from the worker thread only queues work on the main thread, and that work
        // runs after onCreate returns.
        tb.setBackgroundColor(Color.parseColor(almacen.getColor()));
        TextView title = tb.findViewById(R.id.toolbar_title);
        ImageView arrowBack = tb.findViewById(R.id.flecha);
        arrowBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        title.setText(getString(R.string.contacts));
        setSupportActionBar(tb);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        actionBar = getSupportActionBar();
    }

    /**
     * Muestra la pantalla del progress dialog mientras se cargan los contactos
     */
    private void ShowDialog() {
        // The dialog's content is the progressdialog layout. No buttons or message are set on the
        // builder.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(R.layout.progressdialog);
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Realiza la peticion para obtener los contactos del evento
     * usando el token del usuario
     */
    private void getContacts() {
        // Unlike the contact detail request, this one sends the user token and the event id taken
        // from Almacen.
        OkHttpClient cliente = new OkHttpClient(); // -> controlador para OkHttp3
        HttpUrl httpUrl =  HttpUrl.parse(getString(R.string.getcontactsurl)).newBuilder().build();
        String url = httpUrl.toString();
        Request peticion = new Request.Builder()
                .addHeader("token", almacen.getToken())
                .addHeader("eid", String.valueOf(almacen.getEvento().getId()))
                .addHeader("operatingsystem", "Android")
                .addHeader("mobilemodel", Utils.getDeviceName())
                .addHeader("mobileversion", String.valueOf(Utils.getAndroidVersion()))
                .url(url)
                .build();
        // Callbacks arrive on an OkHttp worker thread, so each UI change below is posted with
        // runOnUiThread.
        cliente.newCall(peticion).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ContactosActivity.this.runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        Utils.ShowAlertDialogClose( getString(R.string.errorinrequest), ContactosActivity.this, ContactosActivity.this);
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (response.isSuccessful()) {
                    String respuesta = response.body().string(); // obtenemos el body de la respuesta
                    // The field is replaced with the parsed list. It is never null, but it can be
                    // empty or shortened when the JSON is malformed.
                    contactos = getContactosFromJSON(respuesta);
                    if (contactos.size() > 0) {
                        // This call runs on the worker thread. generateLayout posts only the
                        // adapter attachment to the UI thread itself.
                        generateLayout(contactos); // generar el layout con la info y cerrar dialog
                    } else {
                        ContactosActivity.this.runOnUiThread( new Runnable() {
                            @Override
                            public void run() {
                                // Swapping the content view throws away rView and the old toolbar.
                                // That is why the toolbar lookup, color, back arrow, title and
                                // support action bar are all set up again on the new layout.
                                ContactosActivity.this.setContentView(R.layout.emptytravels);
                                // toolbar de la parte superior de la pantalla
                                Toolbar tb = findViewById(R.id.toolbar_top);
                                tb.setBackgroundColor(Color.parseColor(almacen.getColor()));
                                TextView title = tb.findViewById(R.id.toolbar_title);
                                ImageView arrowBack = tb.findViewById(R.id.flecha);
                                arrowBack.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        finish();
                                    }
                                });
                                title.setText(getString(R.string.contacts));
                                setSupportActionBar(tb);
                                getSupportActionBar().setDisplayShowTitleEnabled(false);
                                actionBar = getSupportActionBar();
                                // The dialog is dismissed only if it is still showing, so a dialog
                                // already closed elsewhere is left alone.
                                if (dialog.isShowing())
                                    dialog.dismiss();
                            }
                        });
                    }
                } else  {
                    // On a non-2xx status, the body text decides between the login prompt for an
                    // expired session and the generic error dialog.
                    String error =  response.body().string();
                    if (error.contains(getString(R.string.sessionexpired))) {
                        ContactosActivity.this.runOnUiThread( new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogLogin(ContactosActivity.this, ContactosActivity.this);
                            }
                        });
                    } else {
                        ContactosActivity.this.runOnUiThread( new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogClose( getString(R.string.errorinrequest), ContactosActivity.this, ContactosActivity.this);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Configura el adapter del recycleView y lo coloca con su info
     * @param contactos : los contactos a desplegar
     */
    private void generateLayout(ArrayList<ContactModel> contactos) {
        // The adapter is built on the calling worker thread. Only setAdapter, which touches the
        // view, is posted to the UI thread.
        final ContactsAdapter adapter = new ContactsAdapter(contactos, this, almacen);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rView.setAdapter(adapter);
            }
        });
        if (dialog.isShowing())
            dialog.dismiss();
    }

    /**
     * Obtiene los items del JSON y los convierte en objetos de tipo ContactModel para desplegarlos en el recyclerview
     * @param string : el JSON con la respuesta de contactos
     */
    private ArrayList<ContactModel> getContactosFromJSON(String string) {
        // Each array item needs every key read below. A missing key or wrong type in item i ends
        // the loop, so an error in the third item returns just the first two contacts.
        ArrayList<ContactModel> ret = new ArrayList<>();
        try {
            JSONObject respuesta = new JSONObject(string);
            // The response must be an object whose "data" member is an array of contact objects.
            JSONArray data = respuesta.getJSONArray("data");
            for (int i=0; i<data.length(); i++) {
                JSONObject item = data.getJSONObject(i);
                ContactModel contacto = new ContactModel();
                contacto.setName(item.getString("name"));
                contacto.setId(item.getInt("id"));
                contacto.setEid(item.getInt("eid"));
                contacto.setTitle(item.getString("title"));
                contacto.setEmail(item.getString("email"));
                contacto.setCategory(item.getString("category"));
                contacto.setPhoneNumber(item.getString("phone"));
                contacto.setDescription(item.getString("description"));
                // The literal texts "null" and "NULL" are stored as a real null so the adapter
                // sees no image. Other spellings, such as "Null", are kept as the image value.
                if (item.getString("image").equals("null") || item.getString("image") == null || item.getString("image").equals("NULL"))
                    contacto.setImage(null);
                else
                    contacto.setImage(item.getString("image"));
                ret.add(contacto);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // finish closes this screen before the superclass handles navigate-up.
        finish();
        return super.onSupportNavigateUp();
    }
}
