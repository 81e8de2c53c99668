// Stand-in for Google Maps' GoogleMap: keeps the map type, the my-location layer and the last
// camera, and writes them into the map fragment's TextView instead of drawing tiles.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;

    private final TextView view;
    private final UiSettings uiSettings = new UiSettings(this);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private CameraPosition camera;

    GoogleMap(TextView view) {
        this.view = view;
        draw();
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
        draw();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        draw();
    }

    public void animateCamera(CameraUpdate update) {
        camera = update.position;
        draw();
    }

    void draw() {
        view.setText((mapType == MAP_TYPE_HYBRID ? "hybrid" : "normal") + " map"
                + ", my location " + (myLocationEnabled ? "on" : "off")
                + ", zoom gestures " + (uiSettings.zoomGesturesEnabled ? "on" : "off")
                + (camera == null ? "" : "\ncamera " + camera));
    }
}
