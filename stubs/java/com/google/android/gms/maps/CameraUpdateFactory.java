/*
 * Stand-in for the Google Maps Android API, which needs the Google Play services app that no
 * machine here has. The map keeps its type, camera and markers and shows them as plain text.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    /**
     * Unlike the library, this needs no Maps initialisation first.
     */
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
