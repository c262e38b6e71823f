// Stand-in for BitmapDescriptor of Play services' map (com.google.android.gms.maps), whose real map never calls back without Play services on the phone: only the members this app calls.
package com.google.android.gms.maps.model;

/** A marker's icon: a drawable resource of the app. */
public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** Read by the stand-in's map, which shows the icon as an ImageView. */
    public int getResourceId() {
        return resourceId;
    }
}
