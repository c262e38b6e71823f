/*
 * Shows parking locations for the current event on a Google map. Once the map fragment reports the
 * map ready, the screen fetches the marker list over HTTP, using the event id and session token
 * held in the Application object. The JSON reply is turned into MarkerModel objects off the UI
 * thread, stored in listaMarkers, and then drawn on the UI thread. Master entries get a green
 * patio icon and the rest a parking icon, and the camera then jumps to a master location. Request
 * failures, expired sessions and other error replies each open a dialog; with no network nothing
 * is requested.
 */
package beldedor.solutions.teva.activities.modules;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.adapters.InfoWindowAdapter;
import beldedor.solutions.teva.model.MarkerModel;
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

public class ParkingActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Application instance cast to Almacen; it supplies the toolbar color, the session token and
     * the current event whose id goes into the request headers.
     */
    private Almacen almacen;
    private SupportMapFragment map;
    /**
     * Written on the OkHttp callback thread and then read inside the runnable posted to the UI
     * thread, so it must be assigned before that runnable is posted.
     */
    private ArrayList<MarkerModel> listaMarkers;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.google_maps_layout);
        almacen = (Almacen) getApplication();
        Toolbar toolbar = findViewById(R.id.toolbar_top);
        // Color.parseColor throws IllegalArgumentException if the stored color string is not a
        // valid color such as "#RRGGBB", so a bad value crashes the screen here.
        toolbar.setBackgroundColor(Color.parseColor(almacen.getColor()));
        TextView title = toolbar.findViewById(R.id.toolbar_title);
        title.setText(getString(R.string.publicparking));
        ImageView flecha = toolbar.findViewById(R.id.flecha);
        flecha.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view){finish();}
        });
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The request is not sent from onCreate; getMapAsync calls onMapReady later, and that
        // starts the request, so markers are never added before a GoogleMap exists.
        map = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        map.getMapAsync(this);
    }

    /**
     * Each array element is parsed in its own try block, so an object that lacks a key or has a
     * wrong type is skipped and the rest are kept; an empty array gives an empty list.
     */
    private ArrayList<MarkerModel> getMarkers(JSONArray markersJson)
    {
        ArrayList<MarkerModel> markers = new ArrayList<MarkerModel>();
        for(int i = 0;i<markersJson.length();i++)
        {
            try {
                JSONObject item = markersJson.getJSONObject(i);
                MarkerModel markerModel = new MarkerModel();
                markerModel.setMaster(item.getBoolean("master"));
                markerModel.setLat(item.getDouble("latitud"));
                markerModel.setLon(item.getDouble("longitud"));
                markerModel.setAddress(item.getString("address"));
                markerModel.setName(item.getString("name"));
                markerModel.setPhone(item.getString("phone"));
                markers.add(markerModel);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return  markers;
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        Log.i("Jordan", "Mapa listo");
        // The ready map is passed along so the network callback can add markers to it without
        // keeping it in a field.
        CallApi(googleMap);
    }

    /**
     * Sends the marker request and renders the reply; all UI work from the callbacks is posted
     * back with runOnUiThread because OkHttp calls them on its own background thread.
     */
    private void CallApi(final GoogleMap googleMap)
    {
        // Without a connection the method returns silently: no request, no dialog, and the map
        // stays empty.
        if(Utils.isInternetAvailable(this))
        {
            final OkHttpClient client = new OkHttpClient();
            String url = getString(R.string.getmarkersurl);
            HttpUrl httpUrl = HttpUrl.parse(url);
            // HttpUrl.parse returns null for a malformed URL string, which would make this call
            // throw; the rebuild adds no query parameters and leaves the URL unchanged.
            httpUrl = httpUrl.newBuilder().build();
            // The server identifies the user and event through these headers (token, eid) plus
            // device details; the URL itself carries no parameters.
            final Request request = new Request.Builder().addHeader("token",almacen.getToken()).addHeader("eid",String.valueOf(almacen.getEvento().getId())).addHeader("operatingsystem","Android").addHeader("mobilemodel", Utils.getDeviceName()).addHeader("mobileversion",String.valueOf(Utils.getAndroidVersion())).url(httpUrl.toString()).build();
            Call call = client.newCall(request);
            call.enqueue(new Callback()
            {
                public void onFailure(Call call, IOException e)
                {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utils.ShowAlertDialogClose(getString(R.string.errorinrequest),ParkingActivity.this ,ParkingActivity.this);
                        }
                    });

                }

                public void onResponse(Call call, Response response) throws IOException
                {
                    if (response.isSuccessful())
                    {
                        // A response body can be read only once, so it is read into a string
                        // before parsing.
                        final String myResponse = response.body().string();
                        try {
                            JSONObject jsonObject = new JSONObject(myResponse);
                            // The reply must be an object with a "data" array; a missing key
                            // throws JSONException and is handled by the outer catch.
                            JSONArray array = jsonObject.getJSONArray("data");
                            listaMarkers = getMarkers(array);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A GoogleMap holds a single info window adapter, so this one
                                    // answers every marker with the adapter built from that
                                    // marker's own entry, kept as the marker's tag.
                                    googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                                        @Override
                                        public View getInfoWindow(Marker marker) {
                                            return ((InfoWindowAdapter) marker.getTag()).getInfoWindow(marker);
                                        }

                                        @Override
                                        public View getInfoContents(Marker marker) {
                                            return null;
                                        }
                                    });
                                    // First pass adds every marker; the only difference between
                                    // master and other entries is the icon resource.
                                    for(int i = 0; i<listaMarkers.size();i++)
                                    {
                                        if(listaMarkers.get(i).isMaster())
                                        {
                                            MarkerModel master = listaMarkers.get(i);
                                            Marker marker = googleMap.addMarker(new MarkerOptions().position(new LatLng(master.getLat(), master.getLon())).title(master.getName())
                                                    .snippet("Address: "+master.getAddress())
                                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.greenpatio)));
                                            marker.setTag(new InfoWindowAdapter(LayoutInflater.from(ParkingActivity.this),
                                                    master.getImagen(), master.getName(), master.getAddress(), ParkingActivity.this,listaMarkers.get(i).isMaster()));
                                        }
                                        else
                                        {
                                            MarkerModel parking = listaMarkers.get(i);
                                            Marker marker = googleMap.addMarker(new MarkerOptions().position(new LatLng(parking.getLat(), parking.getLon())).title(parking.getName())
                                                    .snippet("Address: "+parking.getAddress())
                                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.parkingmarker)));
                                            marker.setTag(new InfoWindowAdapter(LayoutInflater.from(ParkingActivity.this),
                                                    parking.getImagen(), parking.getName(), parking.getAddress(), ParkingActivity.this,listaMarkers.get(i).isMaster()));
                                        }
                                    }
                                    // Second pass runs after all markers exist and moves the
                                    // camera to each master in turn; with two master entries the
                                    // camera ends on the later one, and with none it keeps its
                                    // default position.
                                    for(int i=0;i<listaMarkers.size();i++)
                                    {
                                        if(listaMarkers.get(i).isMaster())
                                        {
                                            LatLng loc = new LatLng(listaMarkers.get(i).getLat(), listaMarkers.get(i).getLon());
                                            GoToMaster(loc,googleMap);
                                        }
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            // A malformed top-level reply is only logged: no markers are drawn and
                            // no dialog is shown.
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        // The error body is searched for the session-expired text to choose
                        // between a login prompt and the generic error dialog that closes the
                        // screen.
                        if(response.body().string().contains(getString(R.string.sessionexpired)))
                        {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Utils.ShowAlertDialogLogin(ParkingActivity.this ,ParkingActivity.this);
                                }
                            });
                        }
                        else
                        {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Utils.ShowAlertDialogClose(getString(R.string.errorinrequest),ParkingActivity.this ,ParkingActivity.this);
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * Jumps without animation to the given point at zoom 15, a street-level view; used only for
     * master locations.
     */
    private void GoToMaster(LatLng centro,GoogleMap googleMap)
    {
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(centro)
                .zoom(15)
                .build();
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

}
