/*
 * Stand-in for the Google Maps Android API, which needs the Google Play services app that no
 * machine here has. The map keeps its type, camera and markers and shows them as plain text.
 */
package com.google.android.gms.maps;

/**
 * Ignores the flag in this stub, while the real method shows or hides the map's zoom buttons.
 */
public class UiSettings {
    public void setZoomControlsEnabled(boolean enabled) {
    }
}
