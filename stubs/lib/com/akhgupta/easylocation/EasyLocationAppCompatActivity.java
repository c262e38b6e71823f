// Stand-in for the EasyLocation library (com.akhgupta.easylocation), which is not served: only the members this app calls.
package com.akhgupta.easylocation;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * An activity that gets location fixes from the platform LocationManager (GPS provider).
 * requestLocationUpdates asks for ACCESS_FINE_LOCATION when it is not granted yet, then asks for
 * a fix every interval of the request. When no fix has come within the fall-back time, the last
 * known location, if any, is delivered. Updates stop in onDestroy.
 */
public abstract class EasyLocationAppCompatActivity extends AppCompatActivity {

    private static final int PERMISSION_REQUEST = 7001;

    private EasyLocationRequest easyLocationRequest;
    private LocationManager locationManager;
    private boolean fixReceived;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(@NonNull Location location) {
            fixReceived = true;
            onLocationReceived(location);
        }

        @Override
        public void onProviderEnabled(@NonNull String provider) {
            onLocationProviderEnabled();
        }

        @Override
        public void onProviderDisabled(@NonNull String provider) {
            onLocationProviderDisabled();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    private final Runnable fallBack = new Runnable() {
        @Override
        public void run() {
            Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (!fixReceived && last != null) {
                onLocationReceived(last);
            }
        }
    };

    public abstract void onLocationPermissionGranted();

    public abstract void onLocationPermissionDenied();

    public abstract void onLocationReceived(Location location);

    public abstract void onLocationProviderEnabled();

    public abstract void onLocationProviderDisabled();

    public void requestLocationUpdates(EasyLocationRequest easyLocationRequest) {
        this.easyLocationRequest = easyLocationRequest;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            startUpdates();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_REQUEST) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onLocationPermissionGranted();
            startUpdates();
        } else {
            onLocationPermissionDenied();
        }
    }

    @SuppressWarnings("MissingPermission")
    private void startUpdates() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            onLocationProviderEnabled();
        } else {
            onLocationProviderDisabled();
        }
        fixReceived = false;
        // Only the interval is read from the Play services LocationRequest, and fixes come from
        // the GPS provider alone with no minimum distance. Its priority, fastest interval and
        // other settings are ignored here, unlike the library, which hands the whole request to
        // the Play services fused location provider.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                easyLocationRequest.getLocationRequest().getInterval(), 0f, listener);
        handler.postDelayed(fallBack, easyLocationRequest.getFallBackToLastLocationTime());
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(fallBack);
        if (locationManager != null) {
            locationManager.removeUpdates(listener);
        }
        super.onDestroy();
    }
}
