/*
 * Tests the token holder's home screen. Signed in as "TOKEN:tok-0", it fetches vehicle 0 by token,
 * fills the text views, centres the map and places a marker. It registers the push token under the
 * user id from the saved reply. It fetches again when the refresh menu item is clicked or the
 * layout is swiped.
 */
package com.prirovik.tracker_android_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.NavigationView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class Ais140HomePageActivityTest extends AppTest {

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** What the map shows, as the stand-in map writes it. */
    static String map(Activity activity, int id) {
        // The map fragment's view is a TextView listing camera moves and markers, one per line.
        return ((TextView) activity.getFragmentManager().findFragmentById(id).getView()).getText().toString();
    }

    @Test
    public void showsTheTokensVehicleAndRegistersPushToken() throws Exception {
        serve();
        // The saved reply supplies usrId 30, under which the push token is registered.
        signIn("TOKEN:tok-0", "{\"status\":\"SUCCESS\",\"usrId\":30}", "fcm-token-30");
        wifiOnly();
        Ais140HomePageActivity activity = start(Ais140HomePageActivity.class);
        assertEquals("MH12AB1001", text(activity, R.id.tokenVehicleNumber));
        assertEquals("Speed: 42.5 KMPH", text(activity, R.id.tokenVehicleSpeed));
        assertEquals("Location: Pune Station", text(activity, R.id.tokenVehicleLocation));
        // The timestamp is built from the vehicle's age, so only its dd-MM-yyyy HH:mm:ss shape is
        // checked.
        assertTrue(text(activity, R.id.tokenVehicleTimestamp).matches("Timestamp: \\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d:\\d\\d"));
        String map = map(activity, R.id.ais140DashboardMap);
        // The token screen zooms to 19, closer than the live map's 17.
        assertTrue(map, map.endsWith("camera at 18.52,73.85 zoom 19.0\nMarker MH12AB1001 at 18.52,73.85"));
        layout(activity.getWindow().getDecorView());
        // A height above zero after layout proves the map is given room on screen.
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.ais140DashboardMap).getView().getHeight() > 0);
        assertEquals("fcm-token-30", server.registrationId("users/setAndroidRegId", 30));

        shadowOf(activity).clickMenuItem(R.id.action_refresh_data);
        // One fetch at start plus one from the menu item makes 2; the swipe makes it 3.
        assertEquals(2, count("vehicleTracker/vehicleDataByToken"));
        swipe(activity.findViewById(R.id.swipe_view_ais140));
        assertEquals(3, count("vehicleTracker/vehicleDataByToken"));
    }

    @Test
    public void refreshBeforeTheMapThenDrawerOpensCertificateAndLogsOut() throws Exception {
        serve();
        signIn("TOKEN:tok-0", "{\"status\":\"failure\"}", "");
        // Only create() runs, so the map has not been delivered when refresh is clicked.
        Ais140HomePageActivity activity = Robolectric.buildActivity(Ais140HomePageActivity.class).create().get();
        shadowOf(activity).clickMenuItem(R.id.action_refresh_data); // before the map is delivered
        // The texts fill before the map exists, and after idle the marker is still placed.
        assertEquals("MH12AB1001", text(activity, R.id.tokenVehicleNumber));
        idle();
        assertTrue(map(activity, R.id.ais140DashboardMap).endsWith("Marker MH12AB1001 at 18.52,73.85"));
        // With a failure reply and an empty push token, no registration request is made.
        assertFalse(server.requests.contains("users/setAndroidRegId"));
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_certificate, 0);
        assertEquals(CertificateHomeActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        drawer.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        assertEquals(LoginMasterActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // Logout blanks params, so the next sign-in screen shows its form.
        assertEquals("", context.getSharedPreferences("user", Context.MODE_PRIVATE).getString("params", null));
    }
}
