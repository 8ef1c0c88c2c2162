/*
 * Checks Util's calls against the served data. It covers the live record for a known vehicle, a
 * failure status for an unknown number, and an FCM id that the server records for the user. It
 * also checks that every call returns null once the server is gone.
 */
package com.prirovik.tracker_android_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.prirovik.tracker_android_app.util.Util;

import org.json.JSONObject;
import org.junit.Test;

public class UtilTest extends AppTest {

    @Test
    public void latestLocationOfAVehicle() throws Exception {
        serve();
        JSONObject live = new Util().getLiveDataForVehicle("MH14CD2001").getJSONObject("data");
        assertEquals("Chakan", live.getString("Location"));
        assertEquals(-1, live.getInt("Speed"));
        assertEquals("failure", new Util().getLiveDataForVehicle("XX00").getString("status"));
    }

    @Test
    public void saveFcmRegIdReachesTheServer() throws Exception {
        serve();
        assertEquals("SUCCESS", new JSONObject(new Util().saveFCMRegId(10, "fcm id/1")).getString("status"));
        // The id arrives unchanged, slash and space included, at the
        // users/seteTechSchoolBusFcmAndroidId endpoint for user 10.
        assertEquals("fcm id/1", server.registrationId("users/seteTechSchoolBusFcmAndroidId", 10));
    }

    @Test
    public void unreachableServerGivesNoReply() throws Exception {
        serve();
        server.stop();
        server = null;
        Util util = new Util();
        assertNull(util.authenticateToken("tok-0"));
        assertNull(util.authenticateUser("admin", "secret"));
        assertNull(util.setAndroidRegId(10, "fcm"));
        assertNull(util.saveFCMRegId(10, "fcm"));
    }
}
