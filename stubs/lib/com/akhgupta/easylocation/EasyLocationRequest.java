// Stand-in for the EasyLocation library (com.akhgupta.easylocation), which is not served: only the members this app calls.
package com.akhgupta.easylocation;

import com.google.android.gms.location.LocationRequest;

/** What requestLocationUpdates asks for: the interval of the fixes and how long to wait before the last known one is used. */
public class EasyLocationRequest {
    private final LocationRequest locationRequest;
    private final long fallBackToLastLocationTime;

    EasyLocationRequest(LocationRequest locationRequest, long fallBackToLastLocationTime) {
        this.locationRequest = locationRequest;
        this.fallBackToLastLocationTime = fallBackToLastLocationTime;
    }

    LocationRequest getLocationRequest() {
        return locationRequest;
    }

    long getFallBackToLastLocationTime() {
        return fallBackToLastLocationTime;
    }
}
