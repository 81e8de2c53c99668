/*
 * Single-method listener through which MainActivity receives each location fix from GPSManager.
 */
package com.dorriza.klink.speedude;

import android.location.Location;

public interface GPSCallback {
        public abstract void onGPSUpdate(Location location);

}
