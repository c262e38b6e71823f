/*
 * The event's picture gallery: a three-column grid of thumbnails through ImagenesAdapter, which
 * opens the full picture and saves it. onCreate shows a progress dialog and requests the pictures
 * with the event id and token as headers; an empty list swaps in the empty-state layout. When the
 * adapter has to ask for the storage permissions, the grant comes back here and the picture kept
 * in Almacen is saved.
 */
package beldedor.solutions.teva.activities.modules;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.adapters.ImagenesAdapter;
import beldedor.solutions.teva.model.Image;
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

/**
 * imagenes is set only when a successful response is parsed, and generateLayout runs only after
 * that, so the grid never sees an unset list.
 */
public class GalleryActivity extends AppCompatActivity {

    /**
     * The Application object, holding the shared token, event, colour, and the picture the adapter
     * keeps for a pending save.
     */
    private Almacen almacen;
    private RecyclerView rView;
    /**
     * Progress dialog, shown from onCreate until the grid or the empty layout is in place.
     */
    private Dialog dialog;
    private ArrayList<Image> imagenes;
    private ImagenesAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_layout);
        almacen = (Almacen) getApplication();
        // The dialog is shown before the request starts, so it covers the whole load.
        ShowDialog();
        rView = findViewById(R.id.rview);
        // A fixed size lets RecyclerView skip re-measuring itself when items change. The grid is
        // three columns wide.
        rView.setHasFixedSize(true);
        rView.setLayoutManager(new GridLayoutManager(this, 3));
        setToolbar();
        getImagenes();
    }

    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_top);
        // The event colour is a string; Color.parseColor throws IllegalArgumentException unless it
        // is in a form such as #RRGGBB, so the stored colour must be one.
        toolbar.setBackgroundColor(Color.parseColor(almacen.getColor()));
        TextView title = toolbar.findViewById(R.id.toolbar_title);
        title.setText(getString(R.string.gallery));
        ImageView flecha = toolbar.findViewById(R.id.flecha);
        flecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void ShowDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(R.layout.progressdialog);
        dialog = builder.create();
        dialog.show();
    }

    private void getImagenes() {
        OkHttpClient cliente = new OkHttpClient();
        String url = HttpUrl.parse(getString(R.string.getgalleryurl)).newBuilder().build().toString();
        // This is a GET. The session token and event id go as headers, together with the same
        // device fields other requests send.
        Request peticion = new Request.Builder()
                .addHeader("token", almacen.getToken())
                .addHeader("eid", String.valueOf(almacen.getEvento().getId()))
                .addHeader("operatingsystem", "Android")
                .addHeader("mobilemodel", Utils.getDeviceName())
                .addHeader("mobileversion", String.valueOf(Utils.getAndroidVersion()))
                .url(url)
                .build();
        cliente.newCall(peticion).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure, the alert explains and closes the screen.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), GalleryActivity.this, GalleryActivity.this);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A body can be read only once, so it is read here on the worker thread. The JSON
                // is parsed here too, which keeps the main thread for layout.
                final String respuesta = response.body().string();
                final boolean ok = response.isSuccessful();
                if (ok) {
                    getImagenesFromJSON(respuesta);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            generateLayout();
                        } else if (respuesta.contains(getString(R.string.sessionexpired))) {
                            Utils.ShowAlertDialogLogin(GalleryActivity.this, GalleryActivity.this);
                        } else {
                            Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), GalleryActivity.this, GalleryActivity.this);
                        }
                    }
                });
            }
        });
    }

    private void generateLayout() {
        // Example: five items give five cells in two rows, 3 + 2. An empty array, or JSON that
        // fails before the first item, gives the empty-state layout.
        if (imagenes.size() > 0) {
            adapter = new ImagenesAdapter(this, imagenes, almacen, this);
            rView.setAdapter(adapter);
        } else {
            // setContentView replaces the whole view tree, so the toolbar must be found and set up
            // again on the new layout.
            setContentView(R.layout.emptytravels);
            setToolbar();
        }
        // Both branches pass through here, so the progress dialog is closed whether the grid or
        // the empty layout is shown.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Reads {"data":[{"thumb":S,"image":S}]}: the thumbnail for the grid, the picture for the
     * full-screen view. A bad item keeps the ones before it.
     */
    private void getImagenesFromJSON(String json) {
        // A fresh list is made on each parse, so imagenes is not null after a successful response,
        // even when the JSON cannot be read.
        imagenes = new ArrayList<>();
        try {
            JSONArray data = new JSONObject(json).getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);
                Image imagen = new Image();
                imagen.setUrl(item.getString("thumb"));
                imagen.setUrlBig(item.getString("image"));
                imagenes.add(imagen);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Request code 1 is the adapter's storage request; the picture it kept is saved once granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // An empty grantResults means the request was cancelled. Only the first permission's
            // result is checked.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The save runs on a plain background thread, not the main one. It uses the url
                // and photo view that were stored in Almacen before the permission request.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.InsertImageInGallery(almacen.getGalleryModuleImageUrl(), almacen.getPhotoView());
                    }
                }).start();
            } else {
                // A refusal only shows a toast; the picture is not saved, and nothing asks again.
                Toast.makeText(this, getString(R.string.permissionrejected), Toast.LENGTH_LONG).show();
            }
        }
    }
}
