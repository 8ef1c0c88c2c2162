/*
 * Reads the vehicle bundle in onCreate and asks the map fragment for its map. Once the map
 * arrives, the activity centres on the vehicle and pins it. onMapReady needs the bundle, and
 * onCreate stores it before it requests the map.
 */
package com.prirovik.tracker_android_app;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Shows one vehicle on the map, from the "data" bundle that the live lists put: lat, lng,
 * vehNumber and location.
 */
public class LiveMapsActivity extends Activity implements OnMapReadyCallback {

    private Bundle data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_maps);
        // Kept in a field because onMapReady runs later, in a separate callback.
        data = getIntent().getBundleExtra("data");
        ((MapFragment) getFragmentManager().findFragmentById(R.id.liveMap)).getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // lat and lng arrive as strings, for example "18.52" and "73.85". A missing or non-numeric
        // value throws here.
        LatLng latLng = new LatLng(Double.valueOf(data.getString("lat")), Double.valueOf(data.getString("lng")));
        // Zoom 17 is applied as an animated move, not an instant jump.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
        googleMap.addMarker(new MarkerOptions()
                .position(latLng)
                .title(data.getString("vehNumber"))
                .snippet(data.getString("location")));
    }
}
