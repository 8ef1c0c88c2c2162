/*
 * Stand-in for the Google Maps Android API, which needs the Google Play services app that no
 * machine here has. The map keeps its type, camera and markers and shows them as plain text.
 */
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_HYBRID = 4;

    final TextView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<MarkerOptions> markers = new ArrayList<>();
    private int mapType = 1;
    private CameraUpdate camera;

    GoogleMap(TextView view) {
        this.view = view;
        show();
    }

    /**
     * These three do nothing here; in the Maps library they switch the indoor, building and
     * traffic layers.
     */
    public void setIndoorEnabled(boolean enabled) {
    }

    public void setBuildingsEnabled(boolean enabled) {
    }

    public void setTrafficEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
        mapType = type;
        show();
    }

    public void animateCamera(CameraUpdate update) {
        camera = update;
        show();
    }

    /**
     * Returns nothing here, whereas the library returns the added Marker.
     */
    public void addMarker(MarkerOptions options) {
        markers.add(options);
        show();
    }

    public void clear() {
        markers.clear();
        show();
    }

    private void show() {
        StringBuilder text = new StringBuilder(mapType == MAP_TYPE_HYBRID ? "Hybrid map" : "Map");
        if (camera != null) {
            text.append(", camera at ").append(camera.target).append(" zoom ").append(camera.zoom);
        }
        for (MarkerOptions marker : markers) {
            text.append("\nMarker ").append(marker).append(" at ").append(marker.getPosition());
        }
        view.setText(text);
    }
}
