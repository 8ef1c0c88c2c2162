/*
 * Exercises the department-level vehicle list. A user of organisation 1, department 2 sees only
 * that department's two vehicles. A blocked organisation gets the blocking toast. An unreachable
 * server leaves the list empty without crashing.
 */
package com.prirovik.tracker_android_app;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AdminHomeActivityTest extends AppTest {

    @Test
    public void listsTheDepartmentsVehicles() throws Exception {
        // The GPS-cut vehicle is served speed 12.5 instead of -1.
        serve(data().replace("\"speed\":-1", "\"speed\":12.5"));
        // "1:2:3:11" means orgId 1, depId 2, usrType 3 and usrId 11; department 2 holds MH14CD2001
        // and MH14CD2002.
        signIn("1:2:3:11", null, "");
        wifiOnly();
        AdminHomeActivity activity = start(AdminHomeActivity.class);
        RecyclerView list = activity.findViewById(R.id.gps_recycler_view);
        layout(list);
        assertEquals(2, list.getAdapter().getItemCount());
        // Child 1 is the department's second vehicle in data order.
        assertEquals("MH14CD2002", ((TextView) list.getChildAt(1).findViewById(R.id.cardVehNumber)).getText().toString());
    }

    @Test
    public void blockedOrganisationAndNoServer() throws Exception {
        serve();
        signIn("2:1:1:10", null, "");
        start(AdminHomeActivity.class);
        assertEquals("Services have been blocked. Please contact your administrator.", ShadowToast.getTextOfLatestToast());

        // With the server down every request fails, so the list must stay empty.
        server.stop();
        signIn("1:2:3:11", null, "");
        RecyclerView list = start(AdminHomeActivity.class).findViewById(R.id.gps_recycler_view);
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
