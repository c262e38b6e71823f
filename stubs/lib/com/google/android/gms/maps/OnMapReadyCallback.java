// Stand-in for OnMapReadyCallback of Play services' map (com.google.android.gms.maps), whose real map never calls back without Play services on the phone: only the members this app calls.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
