// Stand-in for CameraUpdate of Play services' map (com.google.android.gms.maps), whose real map never calls back without Play services on the phone: only the members this app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** Where moveCamera puts the camera. */
public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
