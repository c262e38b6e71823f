/*
 * Lists the documents of the event held in Almacen, following the same flow as the contact list.
 * onCreate shows a progress dialog, sets up a vertical RecyclerView, and requests the documents
 * with the event id and token as headers. The worker-thread callback fills the documentos field
 * from the JSON. A non-empty list goes to DocumentsAdapter; an empty list swaps in the empty-state
 * layout. This screen differs from the contact list in three ways: it sends the request without
 * checking connectivity, it colors the toolbar from fixed resources instead of the event color,
 * and its parser writes the field instead of returning a list.
 */
package beldedor.solutions.teva.activities.modules;

import android.app.Dialog;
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
import beldedor.solutions.teva.adapters.DocumentsAdapter;
import beldedor.solutions.teva.model.Document;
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

public class DocumentsActivity extends AppCompatActivity {

    private Almacen almacen; // Instancia de almacen con los datos del usuario logeado, el token y el evento seleccionado
    private RecyclerView rView; // RecyclerView para desplegar los documentos del evento
    private LinearLayoutManager lManager; // Administrador de posicionamiento para el RecyclerView
    private Dialog dialog; // Dialog para desplegar el mensaje de carga de documentos
    /**
     * Assigned by getDocumentsFromJSON on the OkHttp worker thread, then read by the size check
     * and by generateLayout.
     */
    private ArrayList<Document> documentos; // ArrayList de objetos documento para desplegar en el RecyclerView
    private ActionBar actionBar; // para actualizar la barra de acciones

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.documents_layout);

        // Shown before anything else so the dialog is non-null and visible for the whole load.
        ShowDialog();
        /**
         * Configura el recyclerView, establece un tamaño fijo para sus items y la adminsitracion de las posiciones
         */
        rView = findViewById(R.id.rView);
        // Tells RecyclerView that adapter changes never resize the list view itself, which lets it
        // skip a full relayout.
        rView.setHasFixedSize(true);
        lManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        rView.setLayoutManager(lManager);

        /**
         * Obtenemos las instancias de almacen con los datos del usuario logeado, el token y el evento seleccionado
         */
        almacen = (Almacen) getApplication();
        // No connectivity check is made here. Without a network, the request fails through
        // onFailure, which shows the generic request error. almacen must be assigned first because
        // the headers read from it.
        getDocuments();

        // toolbar de la parte superior de la pantalla
        Toolbar tb = findViewById(R.id.toolbar_top);
        // The title uses fixed black text from resources. In this layout the toolbar background is
        // left as defined, while the empty-state path sets it to frontcolor.
        TextView title = tb.findViewById(R.id.toolbar_title);
        title.setTextColor(getColor(R.color.black));
        ImageView arrowBack = tb.findViewById(R.id.flecha);
        arrowBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        title.setText(getString(R.string.documents));
        setSupportActionBar(tb);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        actionBar = getSupportActionBar();
    }

    /**
     * Muestra la pantalla del progress dialog mientras se cargan los documentos
     */
    private void ShowDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(R.layout.progressdialog);
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Realiza la peticion para obtener los documentos del evento
     * usando el token del usuario
     */
    private void getDocuments() {
        // A new client is built for each request. The event id and token go in headers, along with
        // the same device description the other screens send.
        OkHttpClient cliente = new OkHttpClient(); // -> controlador para OkHttp3
        HttpUrl httpUrl =  HttpUrl.parse(getString(R.string.getdocumentsurl)).newBuilder().build();
        String url = httpUrl.toString();
        Request peticion = new Request.Builder()
                .addHeader("eid", String.valueOf(almacen.getEvento().getId()))
                .addHeader("token", almacen.getToken())
                .addHeader("operatingsystem", "Android")
                .addHeader("mobilemodel", Utils.getDeviceName())
                .addHeader("mobileversion", String.valueOf(Utils.getAndroidVersion()))
                .url(url)
                .build();
        // Callbacks run on an OkHttp worker thread, so each UI change below is posted to the main
        // thread.
        cliente.newCall(peticion).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                DocumentsActivity.this.runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        Utils.ShowAlertDialogClose( getString(R.string.errorinrequest), DocumentsActivity.this, DocumentsActivity.this);
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (response.isSuccessful()) {
                    String respuesta = response.body().string(); // obtenemos el body de la respuesta
                    // The parser returns nothing and assigns documentos as a side effect. It must
                    // run before the size check, which then always sees a freshly assigned,
                    // non-null list.
                    getDocumentsFromJSON(respuesta);
                    if (documentos.size() > 0) {
                        // This call runs on the worker thread. generateLayout posts only the
                        // adapter attachment to the UI thread.
                        generateLayout(); // generar el layout con la info y cerrar dialog
                    } else {
                        DocumentsActivity.this.runOnUiThread( new Runnable() {
                            @Override
                            public void run() {
                                // Replacing the content view discards rView and the earlier
                                // toolbar, so the toolbar colors, title, back arrow and support
                                // action bar are all rebuilt on the empty-state layout.
                                DocumentsActivity.this.setContentView(R.layout.emptytravels);
                                // toolbar de la parte superior de la pantalla
                                Toolbar tb = findViewById(R.id.toolbar_top);
                                tb.setBackgroundColor(getColor(R.color.frontcolor));
                                TextView title = tb.findViewById(R.id.toolbar_title);
                                title.setTextColor(getColor(R.color.black));
                                ImageView arrowBack = tb.findViewById(R.id.flecha);
                                arrowBack.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        finish();
                                    }
                                });
                                title.setText(getString(R.string.documents));
                                setSupportActionBar(tb);
                                getSupportActionBar().setDisplayShowTitleEnabled(false);
                                actionBar = getSupportActionBar();
                                // The dialog is dismissed only if it is still showing.
                                if (dialog.isShowing())
                                    dialog.dismiss();
                            }
                        });
                    }
                } else  {
                    // On a non-2xx status, a body containing the session-expired string leads to
                    // the login prompt. Any other body shows the generic request error.
                    String error =  response.body().string();
                    if (error.contains(getString(R.string.sessionexpired))) {
                        DocumentsActivity.this.runOnUiThread( new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogLogin(DocumentsActivity.this, DocumentsActivity.this);
                            }
                        });
                    } else {
                        DocumentsActivity.this.runOnUiThread( new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogClose( getString(R.string.errorinrequest), DocumentsActivity.this, DocumentsActivity.this);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Configura el adapter del recycleView y lo coloca con su info
     */
    private void generateLayout() {
        // The adapter is built on the worker thread from the list just parsed. Only setAdapter is
        // posted to the UI thread.
        final DocumentsAdapter adapter = new DocumentsAdapter(documentos, this, almacen, this);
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
     * Obtiene los items del JSON y los convierte en objetos de tipo Document para desplegarlos en la lista.
     * @param response : el JSON con los links a los docuemntos
     */
    private void getDocumentsFromJSON(String response) {
        // A new list is created on every call, so a repeated request replaces the documents
        // instead of appending to them.
        documentos = new ArrayList<>();
        try {
            JSONObject respuesta = new JSONObject(response);
            // The response must be an object whose "data" member is an array of document objects.
            JSONArray data = respuesta.getJSONArray("data");
            // Each item needs every key read below. A missing key ends the loop, so an error in
            // the second of five items leaves documentos with only the first.
            for (int i=0;i<data.length();i++) {
                Document doc = new Document();
                JSONObject item = data.getJSONObject(i);
                doc.setTitle(item.getString("title"));
                // The "path" value is stored through setFile.
                doc.setFile(item.getString("path"));
                doc.setExtension(item.getString("extension"));
                doc.setDesc(item.getString("description"));
                doc.setName(item.getString("name"));
                documentos.add(doc);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // finish closes the screen before the superclass handles navigate-up.
        finish();
        return super.onSupportNavigateUp();
    }
}
