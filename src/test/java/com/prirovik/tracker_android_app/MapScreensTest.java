/*
 * Checks the two map screens through the text that the map writes into its view. LiveMapsActivity
 * centres the camera at zoom 17 on the lat and lng from its "data" bundle and marks the vehicle
 * number with its location. Ais140MainActivity shows a hybrid map with a marker of its own.
 */
package com.prirovik.tracker_android_app;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MapScreensTest extends AppTest {

    @Test
    public void liveMapShowsTheVehicleFromTheBundle() {
        Bundle data = new Bundle();
        data.putString("lat", "18.6");
        data.putString("lng", "73.9");
        data.putString("vehNumber", "MH12AB1002");
        data.putString("location", "Hadapsar");
        Intent intent = new Intent(context, LiveMapsActivity.class).putExtra("data", data);
        LiveMapsActivity activity = Robolectric.buildActivity(LiveMapsActivity.class, intent).setup().get();
        assertEquals("Map, camera at 18.6,73.9 zoom 17.0\nMarker MH12AB1002 (Hadapsar) at 18.6,73.9",
                Ais140HomePageActivityTest.map(activity, R.id.liveMap));
    }

    @Test
    public void ais140MainShowsItsDefaultMarkerOnAHybridMap() {
        Ais140MainActivity activity = start(Ais140MainActivity.class);
        // This screen is started without extras, so its camera position and marker come from the
        // activity itself.
        assertEquals("Hybrid map, camera at 18.3,73.7 zoom 19.0\nMarker Hi Alex at 18.3,73.7",
                Ais140HomePageActivityTest.map(activity, R.id.ais140Map));
    }
}
