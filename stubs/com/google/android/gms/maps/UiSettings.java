// Stand-in for Google Maps' UiSettings: holds the zoom-gesture switch that its GoogleMap shows.
package com.google.android.gms.maps;

public class UiSettings {
    private final GoogleMap map;
    boolean zoomGesturesEnabled;

    UiSettings(GoogleMap map) {
        this.map = map;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
        map.draw();
    }
}
