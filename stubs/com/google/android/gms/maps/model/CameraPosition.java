// Stand-in for Google Maps' CameraPosition: target, zoom, tilt and bearing, made by its Builder.
package com.google.android.gms.maps.model;

import java.util.Locale;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom, tilt, bearing;

    /**
     * Takes any target and tilt without checks, unlike the Google Maps class, which rejects a null
     * target and a tilt outside 0 to 90.
     */
    CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%.5f,%.5f zoom %.0f tilt %.0f bearing %.0f",
                target.latitude, target.longitude, zoom, tilt, bearing);
    }

    public static final class Builder {
        private LatLng target;
        private float zoom, tilt, bearing;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public Builder tilt(float tilt) {
            this.tilt = tilt;
            return this;
        }

        public Builder bearing(float bearing) {
            this.bearing = bearing;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(target, zoom, tilt, bearing);
        }
    }
}
