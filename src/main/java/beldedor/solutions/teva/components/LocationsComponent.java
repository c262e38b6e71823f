/*
 * Builds one row of a locations list. It shows the location's name, its address when there is one,
 * and its image loaded by Glide as a circle. Tapping the row opens the location detail screen with
 * the location id. A shared flag in Almacen makes sure only one tap launches that screen.
 * showImage separately opens a full-screen dialog with a zoomable view of any image path, and the
 * dialog closes when the image is tapped.
 */
package beldedor.solutions.teva.components;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Picasso;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.activities.modules.LocationDetailActivity;
import beldedor.solutions.teva.model.Location;
import beldedor.solutions.teva.utils.Almacen;

public class LocationsComponent extends RelativeLayout {

    private TextView name;
    private TextView address;
    private Context ctx;
    private Location location;
    private Activity activity;
    private ImageView imagen;
    private Almacen almacen;
    private RelativeLayout rl;
    private ImageView info;
    private Dialog customDialog;

    public LocationsComponent(Context context, Location location, Activity activity, Almacen almacen) {
        super(context);
        this.ctx = context;
        this.location = location;
        this.activity = activity;
        this.almacen = almacen;
        inicializar();
    }

    private void inicializar() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.location_item_layout, this, true);
        rl = findViewById(R.id.rl);
        info = findViewById(R.id.info);
        name = findViewById(R.id.name);
        address = findViewById(R.id.address);
        imagen = findViewById(R.id.imagen);

        name.setText(location.getName());

        // Skips both a null address and the literal text "null" in any letter case. In either case
        // the address view keeps the text from the layout.
        if(location.getAddress() != null && !location.getAddress().equalsIgnoreCase("null")) {
            address.setText(location.getAddress());
        }

        Uri myUri = Uri.parse(location.getImageUrl());

        // runOnUiThread runs the block at once when already on the UI thread, and otherwise posts
        // it there. Glide then loads the image in the background and crops it to a circle before
        // it is placed in imagen.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Glide.with(activity).load(myUri).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(imagen);
            }
        });

        asignarEventos();
    }

    private void asignarEventos() {
        rl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is shared through almacen. Once one tap sets it, taps on this row or on
                // any row using the same Almacen do nothing until something sets it back to false.
                if(!almacen.isLocationsItemClicked()) {
                    almacen.setLocationsItemClicked(true);
                    Intent intent = new Intent(activity, LocationDetailActivity.class);
                    // The detail screen receives only the id, under the "locationId" extra, and
                    // not the Location object.
                    intent.putExtra("locationId", location.getId());
                    ctx.startActivity(intent);
                }
            }
        });
    }

    /**
     * Each call creates a new dialog and stores it in customDialog so the click listener can
     * dismiss it. Because setCancelable(false) blocks back and outside taps, tapping the image is
     * the only way this code closes it.
     */
    public void showImage(String imgpath) {
        customDialog = new Dialog(ctx, R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.view_image_layout);
        // Stretches the dialog window to full screen, since a dialog is sized to wrap its content
        // by default.
        customDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        PhotoView imagen = customDialog.findViewById(R.id.imagen);
        Uri uri = Uri.parse(imgpath);
        Picasso.get().load(uri).into(imagen);

        imagen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });

        customDialog.show();
    }
}
