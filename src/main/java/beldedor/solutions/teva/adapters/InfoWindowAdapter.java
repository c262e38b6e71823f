/*
 * Supplies a custom info window for map markers: an inflated layout with an image, plus a title
 * and an address fixed at construction, so every marker that uses one instance shows the same
 * text. When isMaster is set, the image is a fixed logo. Otherwise it is the URL loaded through
 * Picasso, or a fixed parking drawable when the URL is null or empty. getInfoWindow always returns
 * a view, so the map draws the whole window from it, and getInfoContents returns null.
 */
package beldedor.solutions.teva.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import beldedor.solutions.teva.R;

public class InfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    private LayoutInflater inflater;
    private String urlImagen;
    private String title;
    private String address;
    private boolean isMaster;
    private Context ctx;

    public InfoWindowAdapter(LayoutInflater inflater, String urlImagen, String title, String address, Context ctx, boolean isMaster){
        this.isMaster = isMaster;
        this.ctx = ctx;
        this.inflater = inflater;
        this.urlImagen = urlImagen;
        this.title = title;
        this.address = address;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Getting view from the layout file infowindow_layout
        View infoWindow = inflater.inflate(R.layout.infowindow_layout, null);

        ImageView imagen = infoWindow.findViewById(R.id.imagen);

        // isMaster takes priority over any URL that was given.
        if (isMaster) {
            imagen.setImageDrawable(ctx.getDrawable(R.drawable.greenpatio_logo));
        } else {
            // An empty URL is treated like null and gets the parking drawable.
            if (urlImagen != null && !urlImagen.equalsIgnoreCase("")) {
                Uri uri = Uri.parse(urlImagen);
                // The map draws the returned window once, as a picture, so a load that ends later
                // shows the window again to draw the image; a load from Picasso's memory ends
                // inside into(), before the window is returned, and needs no redraw.
                final boolean[] returned = {false};
                Picasso.get().load(uri).into(imagen, new Callback() {
                    @Override
                    public void onSuccess() {
                        // Checking isInfoWindowShown avoids reopening a window the user closed
                        // while the image was loading.
                        if (returned[0] && marker.isInfoWindowShown()) {
                            marker.showInfoWindow();
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                    }
                });
                returned[0] = true;
            } else {
                imagen.setImageDrawable(ctx.getDrawable(R.drawable.parking));
            }
        }

        TextView tvTitle = infoWindow.findViewById(R.id.title);

        tvTitle.setText(title);

        TextView tvAddress = infoWindow.findViewById(R.id.address);

        tvAddress.setText(address);

        return infoWindow;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }
}
