// Stand-in for Marker of Play services' map (com.google.android.gms.maps), whose real map never calls back without Play services on the phone: only the members this app calls.
package com.google.android.gms.maps.model;

/** A marker on the map: the app only hands it on to its info window adapter. */
public final class Marker {
}
