/*
 * Shows the details of one contact. onCreate reads the contact id from the launching intent and
 * paints the toolbar and header with the event color kept in the shared Almacen application
 * object. If a connection is available, it then starts an asynchronous OkHttp request. The
 * callback parses the response body into the contact field off the main thread, and only then
 * posts generateLayout to the UI thread, which fills the views and wires tap-to-dial and
 * tap-to-email. The Almacen contacts-item-clicked flag is set to true on entry and reset to false
 * on each exit path: the toolbar arrow, navigate-up and back.
 */
package beldedor.solutions.teva.activities.modules;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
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

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.model.ContactModel;
import beldedor.solutions.teva.utils.Almacen;
import beldedor.solutions.teva.utils.Utils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Actividad para mostrar el detalle del contacto seleccionado
 */
public class ContactDetailActivity extends AppCompatActivity {

    private Almacen almacen; // Instancia de almacen con los datos del usuario logeado, el token y el evento seleccionado
    private TextView title, name, phone, email, description; // campos que describen el contacto
    private ImageView imagen; // la imagen del contacto
    private RelativeLayout rl; // folito de color
    private int idContacto; // el id del contacto seleccionado
    /**
     * Written on the OkHttp callback thread and read by generateLayout on the UI thread. It stays
     * null until a successful response is parsed, so generateLayout runs only when it is set.
     */
    private ContactModel contact; // para almacenar al contacto con el que estamos trabajando
    private ActionBar actionBar; // para actualizar la barra de acciones

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_detail_layout);
        /**
         * Obtenemos las instancias de almacen con los datos del usuario logeado, el token y el evento seleccionado
         */
        almacen = (Almacen) getApplication();

        // Records in shared application state that a contact detail is open. Every exit route
        // below resets it to false, so any new way of leaving this screen must reset it too.
        almacen.setContactsItemClicked(true);

        rl = findViewById(R.id.rl);
        // Color.parseColor throws IllegalArgumentException when the stored color is not a
        // parseable color string such as "#1A2B3C".
        rl.setBackgroundColor(Color.parseColor(almacen.getColor()));

        imagen = findViewById(R.id.profile);
        title = findViewById(R.id.title);
        name = findViewById(R.id.name);
        phone = findViewById(R.id.phone);
        email = findViewById(R.id.email);
        description = findViewById(R.id.description);

        // Falls back to 0 when the extra is absent. That 0 is sent unchanged in the "id" header,
        // so a missing extra requests contact 0 instead of failing here.
        idContacto = getIntent().getIntExtra("id", 0);

        // toolbar de la parte superior de la pantalla
        Toolbar tb = findViewById(R.id.toolbar_top);
        tb.setBackgroundColor(Color.parseColor(almacen.getColor()));
        // This local shadows the title field. It is the toolbar label, while the field is the
        // contact's job-title view filled in generateLayout.
        TextView title = tb.findViewById(R.id.toolbar_title);
        title.setText(getString(R.string.contactdetails));

        ImageView arrowBack = tb.findViewById(R.id.flecha);
        arrowBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the flag before finishing so shared state no longer reports an open
                // contact detail.
                almacen.setContactsItemClicked(false);
                finish();
            }
        });
        // getSupportActionBar only returns this toolbar after setSupportActionBar has been called,
        // so these three lines must stay in this order.
        setSupportActionBar(tb);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        actionBar = getSupportActionBar();

        // obtenemos la informacion del contacto
        if (Utils.isInternetAvailable(this))
            getContactInfo();
        else
            Utils.ShowAlertDialogClose( getString(R.string.nointernet), this, this);
    }

    /**
     * Realiza la peticion para obtener el detalle del contacto seleccionado
     */
    private void getContactInfo() {
        // A new client is built for each request. The contact id and a description of the device
        // travel as request headers, not as URL parameters.
        OkHttpClient cliente = new OkHttpClient(); // -> controlador para OkHttp3
        // The URL comes from a string resource and is rebuilt without changes. HttpUrl.parse
        // returns null for text that is not a valid http or https URL, which would make newBuilder
        // throw.
        HttpUrl httpUrl =  HttpUrl.parse(getString(R.string.getsinglecontacturl)).newBuilder().build();
        String url = httpUrl.toString();
        Request peticion = new Request.Builder()
                .addHeader("id", String.valueOf(idContacto))
                .addHeader("operatingsystem", "Android")
                .addHeader("mobilemodel", Utils.getDeviceName())
                .addHeader("mobileversion", String.valueOf(Utils.getAndroidVersion()))
                .url(url)
                .build();
        // enqueue runs both callbacks on an OkHttp worker thread, so every view or dialog call
        // below is wrapped in runOnUiThread.
        cliente.newCall(peticion).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ContactDetailActivity.this.runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroyed()) return;
                        Utils.ShowAlertDialogClose( getString(R.string.errorinrequest), ContactDetailActivity.this, ContactDetailActivity.this);
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // isSuccessful is true only for HTTP status codes 200 to 299. Every other status
                // goes to the error branch.
                if (response.isSuccessful()) {
                    // string() reads and closes the whole body, so it can be read only once. The
                    // JSON parsing that follows also runs on the worker thread.
                    String respuesta = response.body().string(); // obtenemos el body de la respuesta
                    // JSON errors are caught inside getContactFromJSON, which then returns null, and
                    // the request error is shown instead of the layout.
                    contact = getContactFromJSON(respuesta);
                    // generar el layout con la info
                    ContactDetailActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The user may have left before the reply arrived.
                            if (isDestroyed()) return;
                            if (contact != null)
                                generateLayout();
                            else
                                Utils.ShowAlertDialogClose( getString(R.string.errorinrequest), ContactDetailActivity.this, ContactDetailActivity.this);
                        }
                    });
                } else  {
                    // On a non-2xx status, the body text is searched for the session-expired
                    // resource string. A match shows the login prompt; anything else shows the
                    // generic request error.
                    String error =  response.body().string();
                    if (error.contains(getString(R.string.sessionexpired))) {
                        ContactDetailActivity.this.runOnUiThread( new Runnable() {
                            @Override
                            public void run() {
                                if (isDestroyed()) return;
                                Utils.ShowAlertDialogLogin(ContactDetailActivity.this, ContactDetailActivity.this);
                            }
                        });
                    } else {
                        ContactDetailActivity.this.runOnUiThread( new Runnable() {
                            @Override
                            public void run() {
                                if (isDestroyed()) return;
                                Utils.ShowAlertDialogClose( getString(R.string.errorinrequest), ContactDetailActivity.this, ContactDetailActivity.this);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Muestra la información del contacto  en la vista
     */
    private void generateLayout() {
        // A missing image can arrive as the literal text "null" in any letter case, so that text
        // is treated like a real null and falls through to the letter avatar.
        if (contact.getImage() != null && !contact.getImage().toLowerCase().equals("null")) {
            Uri imageUri = Uri.parse(contact.getImage());
            Glide.with(ContactDetailActivity.this)
                    .load(imageUri)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .into(imagen);
        } else {
            // Builds the avatar from the first character of the name, so "Ana" becomes a round "A"
            // badge in the event color; an empty name gives an empty badge.
            String letter = contact.getName().substring(0, Math.min(1, contact.getName().length()));
            TextDrawable drawable = TextDrawable.builder()
                    .buildRound(letter, Color.parseColor(almacen.getColor()));
            imagen.setImageDrawable(drawable);
        }

        name.setText(contact.getName());
        title.setText(contact.getTitle());
        email.setText(contact.getEmail());
        phone.setText(contact.getPhoneNumber());
        description.setText(contact.getDescription());
        // Sets the activity title to the category, but onCreate turned off title display on the
        // support action bar.
        setTitle(contact.getCategory());
        phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the number from the view at tap time. ACTION_DIAL opens the dialer
                // prefilled, turning "5551234" into "tel:5551234", and does not place the call.
                if (phone.getText().toString() != null && !phone.getText().toString().equalsIgnoreCase("")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:"+phone.getText().toString()));
                    startActivity(intent);
                }
            }
        });
        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty address leaves the tap with no effect. The "message/rfc822" type
                // narrows the chooser to apps that handle mail, and the subject and body are fixed
                // English strings.
                if (!email.getText().toString().equalsIgnoreCase("")) {
                    Intent emailIntent =new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("message/rfc822");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email.getText().toString()});
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "subject of email");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "body of email");
                    try {
                        // When no app can take the intent, startActivity throws
                        // ActivityNotFoundException, which is shown to the user as a toast.
                        startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(ContactDetailActivity.this,
                                getString(R.string.nomailconfigured),
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Toma el JSON recibido en el request y lo convierte en un objeto Contact
     * @param string : el JSON con la respuesta del contacto
     * @return el contacto con los datos leidos, o null si el JSON no se pudo leer
     */
    private ContactModel getContactFromJSON(String string) {
        // Null is returned when parsing fails, for example when "data" or one of its keys such as
        // "phone" is missing, so a partly read contact is never shown.
        ContactModel contacto = new ContactModel();
        try {
            JSONObject respuesta = new JSONObject(string);
            // The response must be an object whose "data" member is a single contact object, not
            // an array.
            JSONObject data = respuesta.getJSONObject("data");
            contacto.setId(data.getInt("id"));
            contacto.setEid(data.getInt("eid"));
            contacto.setName(data.getString("name"));
            contacto.setTitle(data.getString("title"));
            contacto.setEmail(data.getString("email"));
            contacto.setCategory(data.getString("category"));
            contacto.setPhoneNumber(data.getString("phone"));
            contacto.setDescription(data.getString("description"));
            // The image is stored exactly as received, including the text "null", which
            // generateLayout checks for.
            contacto.setImage(data.getString("image"));
        } catch (JSONException e) {
            e.printStackTrace();
            contacto = null;
        }
        return contacto;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The navigate-up exit also clears the flag before finishing.
        almacen.setContactsItemClicked(false);
        finish();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        // finish from super.onBackPressed only schedules closing, so the flag can still be reset
        // afterwards on this path.
        super.onBackPressed();
        almacen.setContactsItemClicked(false);
    }
}
