/*
 * Stand-in for the Google Maps Android API, which needs the Google Play services app that no
 * machine here has. The map keeps its type, camera and markers and shows them as plain text.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
