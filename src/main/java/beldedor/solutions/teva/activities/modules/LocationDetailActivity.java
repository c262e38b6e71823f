/*
 * Loads one location by the locationId intent extra and shows its image, name, address and
 * description, plus a button that opens the address in a maps app. onCreate builds the views and
 * starts the request. The asynchronous OkHttp callback hands the body to createLayout on the UI
 * thread, or shows an error or re-login dialog. The shared Almacen flag for a clicked location
 * item is set on entry and cleared when the screen is left by the toolbar arrow or the back key.
 */
package beldedor.solutions.teva.activities.modules;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.squareup.picasso.Picasso;
import com.uncopt.android.widget.text.justify.JustifiedTextView;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.model.Location;
import beldedor.solutions.teva.utils.Almacen;
import beldedor.solutions.teva.utils.Utils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationDetailActivity extends AppCompatActivity {

    private Almacen almacen;
    private int locationId;
    private ImageView imagen;
    private JustifiedTextView description;
    private TextView title, address;
    private Button button;
    private ActionBar actionBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_detail);
        almacen = (Almacen) getApplication();
        // Cleared again by the toolbar arrow and by onBackPressed.
        almacen.setLocationsItemClicked(true);
        imagen = findViewById(R.id.imagen);
        title = findViewById(R.id.title);
        address = findViewById(R.id.address);
        description = findViewById(R.id.description);
        button = findViewById(R.id.button);
        // The button uses the event's colour, while the toolbar and the location title use the
        // general stored colour.
        button.setBackgroundColor(Color.parseColor(almacen.getEvento().getColor()));
        // Bundle.getInt returns 0 for an absent key, so a missing extra requests id 0.
        locationId = getIntent().getExtras().getInt("locationId");

        if (Utils.isInternetAvailable(this)){
            obtenerLocation(locationId);
        } else {
            // Offline, no request is sent and the alert is shown instead.
            Utils.ShowAlertDialogClose(getString(R.string.nointernet), this, LocationDetailActivity.this);
        }

        Toolbar toolbar = findViewById(R.id.toolbar_top);
        toolbar.setBackgroundColor(Color.parseColor(almacen.getColor()));
        // This local title shadows the field; it is the toolbar label, while createLayout writes
        // to the field found earlier in onCreate.
        TextView title = toolbar.findViewById(R.id.toolbar_title);
        ImageView image = toolbar.findViewById(R.id.flecha);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                almacen.setLocationsItemClicked(false);
                finish();
            }
        });
        title.setText(getString(R.string.locationsdetails));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        actionBar = getSupportActionBar();
    }

    /**
     * GET request whose parameters travel only in headers: the session token, the location id and
     * device details. The URL is used as stored in the string resource.
     */
    private void obtenerLocation(int id){
        OkHttpClient client = new OkHttpClient();
        HttpUrl.Builder urlBuilder = HttpUrl.parse(getString(R.string.getonelocationsurl)).newBuilder();
        String url = urlBuilder.build().toString();

        Request request = new Request.Builder()
                .addHeader("token", almacen.getToken())
                .addHeader("id", String.valueOf(id))
                .addHeader("operatingsystem", "Android")
                .addHeader("mobilemodel", Utils.getDeviceName())
                .addHeader("mobileversion", String.valueOf(Utils.getAndroidVersion()))
                .url(url)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //Enviamos un mensaje al usuario diciendo que no hay internet o error en la comunicación
                        Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), LocationDetailActivity.this, LocationDetailActivity.this);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()){

                    //Creamos el layout
                    final String resp = response.body().string();
                    // The body is read on the network thread and only the view work is posted to
                    // the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            createLayout(resp);
                        }
                    });

                } else {
                    String responsestring = response.body().string();
                    // An error body containing the session-expired text brings up the login
                    // dialog; any other error shows the generic request-error dialog.
                    if (responsestring.contains(getString(R.string.sessionexpired))){
                        //Enviamos un mensaje al usuario diciendo que debe cerrar la app y volver a iniciar sesion
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogLogin(LocationDetailActivity.this, LocationDetailActivity.this);
                            }
                        });

                    } else {
                        //Enviamos un mensaje al usuario diciendo que no hay internet o error en la comunicación
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), LocationDetailActivity.this, LocationDetailActivity.this);
                            }
                        });

                    }
                }

            }
        });

    }

    /**
     * Fills a Location from the first element of the data array, in the order shown. On a JSON
     * error, such as an empty array or a missing key, the trace is printed and the request error
     * is shown instead of the views.
     */
    private void createLayout(String response){
        Location location = new Location();
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            JSONObject item = jsonArray.getJSONObject(0);
            location.setId(item.getInt("id"));
            location.setEventId(item.getInt("eid"));
            location.setType(item.getString("type"));
            location.setName(item.getString("name"));
            location.setDescription(item.getString("description"));
            location.setAddress(item.getString("address"));
            location.setImageUrl(item.getString("image"));
        } catch (JSONException e) {
            e.printStackTrace();
            Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), LocationDetailActivity.this, LocationDetailActivity.this);
            return;
        }

        LocationDetailActivity.this.setTitle(location.getName());
        Uri myUri = Uri.parse(location.getImageUrl());
        Picasso.get().load(myUri).into(imagen);
        title.setText(location.getName());
        title.setTextColor(Color.parseColor(almacen.getColor()));
        // org.json returns the text "null" for a JSON null, so that string is treated like a
        // missing value and the TextView keeps its layout text.
        if ((location.getAddress() != null) && (!location.getAddress().equalsIgnoreCase("null"))){
            address.setText(location.getAddress());
        }
        if ((location.getDescription() != null) && (!location.getDescription().equalsIgnoreCase("null"))){
            description.setText(location.getDescription());
        }
        button.setText(getString(R.string.opengm));
        button.setTextSize(12);
        button.setTextColor(getColor(R.color.white));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // The address is encoded whole for the query, so "Main St 5 #2" gives
                    // "geo:0,0?q=Main%20St%205%20%232".
                    String url = Uri.encode(location.getAddress());
                    Intent gmIntentUri = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + url));
                    startActivity(gmIntentUri);
                } catch (Exception e){
                    Toast.makeText(LocationDetailActivity.this, getString(R.string.nogooglemaps), Toast.LENGTH_LONG).show();
                    String url = Uri.encode(location.getAddress());
                    Intent gmIntentUri = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?q=" + url));
                    startActivity(gmIntentUri);
                }
            }
        });

    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The flag is cleared after the default back handling has finished the activity.
        almacen.setLocationsItemClicked(false);
    }
}
