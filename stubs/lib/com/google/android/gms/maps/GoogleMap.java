// Stand-in for GoogleMap of Play services' map (com.google.android.gms.maps), whose real map never calls back without Play services on the phone: only the members this app calls.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * A plain map: a light background with each marker's icon, described by its title, at its place
 * around the camera's target (a linear projection, 256 dp times 2^zoom per 360 degrees, the same
 * for latitude), its bottom centre on the point. A tap on a marker shows the info window the
 * adapter makes (getInfoWindow, else getInfoContents) above it, inside the map; a tap on the map closes it.
 * The marker's showInfoWindow makes and shows its window anew, as the real map redraws it.
 */
public final class GoogleMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final FrameLayout view;
    private LatLng target = new LatLng(0, 0);
    private float zoom;
    private InfoWindowAdapter adapter;
    private View infoWindow;
    private View infoMarker;

    GoogleMap(Context context) {
        view = new FrameLayout(context);
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                place();
            }
        });
        view.setBackgroundColor(Color.parseColor("#ECEAE4"));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeInfoWindow();
            }
        });
    }

    View getView() {
        return view;
    }

    public Marker addMarker(MarkerOptions options) {
        final ImageView icon = new ImageView(view.getContext());
        final Marker marker = new Marker(m -> showInfoWindow(m, icon), () -> infoMarker == icon);
        icon.setImageResource(options.getIcon().getResourceId());
        icon.setContentDescription(options.getTitle());
        icon.setTag(options.getPosition());
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfoWindow(marker, v);
            }
        });
        view.addView(icon, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return marker;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        this.adapter = adapter;
    }

    public void moveCamera(CameraUpdate update) {
        target = update.position.target;
        zoom = update.position.zoom;
        view.requestLayout();
    }

    private void showInfoWindow(Marker marker, View icon) {
        closeInfoWindow();
        View window = adapter == null ? null : adapter.getInfoWindow(marker);
        if (window == null && adapter != null) {
            window = adapter.getInfoContents(marker);
        }
        if (window != null) {
            infoWindow = window;
            infoMarker = icon;
            view.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private void closeInfoWindow() {
        if (infoWindow != null) {
            view.removeView(infoWindow);
            infoWindow = null;
            infoMarker = null;
        }
    }

    /** Puts each marker at its point, and the info window above its marker. */
    private void place() {
        double perDegree = 256 * Math.pow(2, zoom) / 360 * view.getResources().getDisplayMetrics().density;
        for (int i = 0; i < view.getChildCount(); i++) {
            View icon = view.getChildAt(i);
            if (icon != infoWindow) {
                LatLng point = (LatLng) icon.getTag();
                icon.setTranslationX((float) (view.getWidth() / 2.0 + (point.longitude - target.longitude) * perDegree - icon.getWidth() / 2.0));
                icon.setTranslationY((float) (view.getHeight() / 2.0 - (point.latitude - target.latitude) * perDegree - icon.getHeight()));
            }
        }
        if (infoWindow != null) {
            float x = infoMarker.getTranslationX() + (infoMarker.getWidth() - infoWindow.getWidth()) / 2f;
            infoWindow.setTranslationX(Math.max(0, Math.min(x, view.getWidth() - infoWindow.getWidth())));
            infoWindow.setTranslationY(infoMarker.getTranslationY() - infoWindow.getHeight());
        }
    }
}
