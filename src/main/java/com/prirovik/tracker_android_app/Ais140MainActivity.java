/*
 * Shows a hybrid map with traffic, zoom controls and one marker at a fixed start position. The map
 * fragment delivers the map asynchronously to onMapReady, which stores it and configures it in
 * setUpMap.
 */
package com.prirovik.tracker_android_app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class Ais140MainActivity extends Activity implements OnMapReadyCallback {

    private Context context;
    private GoogleMap mMap;
    /**
     * Fixed position; nothing in this class changes it.
     */
    private LatLng mLatLng = new LatLng(18.3, 73.7);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ais140_main);
        context = getApplicationContext();
        setUpMapIfNeeded();
    }

    private void setUpMapIfNeeded() {

        if (mMap == null) {
            ((MapFragment) getFragmentManager().findFragmentById(R.id.ais140Map))
                    .getMapAsync(this);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        setUpMap();

    }

    private void setUpMap() {
        mMap.setIndoorEnabled(true);
        mMap.setBuildingsEnabled(true);
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        mMap.setTrafficEnabled(true);
        // Zoom 19 gives a close street-level view of the position.
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, 19));
        mMap.addMarker(new MarkerOptions()
                .position(mLatLng)
                .title("Hi Alex"));
    }

}
