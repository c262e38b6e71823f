// Stand-in for Marker of Play services' map (com.google.android.gms.maps), whose real map never calls back without Play services on the phone: only the members this app calls.
package com.google.android.gms.maps.model;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** A marker on the map: the map hands it on to the app's info window adapter, with the tag the app gave it; the adapter may show that window again. */
public final class Marker {
    private final Consumer<Marker> show;
    private final BooleanSupplier shown;
    private Object tag;

    /** show opens this marker's info window anew (the adapter makes it again); shown tells whether it is open. */
    public Marker(Consumer<Marker> show, BooleanSupplier shown) {
        this.show = show;
        this.shown = shown;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void showInfoWindow() {
        show.accept(this);
    }

    public boolean isInfoWindowShown() {
        return shown.getAsBoolean();
    }
}
