/*
 * Relays GPS fixes: startListening registers one listener for every GPS update, with no minimum
 * time or distance, and the listener hands each fix to whichever callback is set when it arrives.
 * stopListening uses the LocationManager that startListening stored, so it must come after it.
 */
package com.dorriza.klink.speedude;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * Listens to the GPS provider for every fix and hands each one to the GPSCallback while one is set.
 */
public class GPSManager {
    private LocationManager locationManager;
    private GPSCallback gpsCallback;
    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // A fix that arrives while no callback is set is dropped.
            if (gpsCallback != null)
                gpsCallback.onGPSUpdate(location);
        }
    };

    public void startListening(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener);
    }

    public void stopListening() {
        locationManager.removeUpdates(listener);
    }

    public void setGPSCallback(GPSCallback gpsCallback) {
        this.gpsCallback = gpsCallback;
    }
}
