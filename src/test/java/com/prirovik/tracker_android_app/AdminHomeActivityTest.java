package com.prirovik.tracker_android_app;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AdminHomeActivityTest extends AppTest {

    @Test
    public void listsTheDepartmentsVehicles() throws Exception {
        serve();
        signIn("1:2:3:11", null, "");
        AdminHomeActivity activity = start(AdminHomeActivity.class);
        RecyclerView list = activity.findViewById(R.id.gps_recycler_view);
        layout(list);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("MH14CD2002", ((TextView) list.getChildAt(1).findViewById(R.id.cardVehNumber)).getText().toString());
    }

    @Test
    public void blockedOrganisationShowsMessage() throws Exception {
        serve();
        signIn("2:1:1:10", null, "");
        start(AdminHomeActivity.class);
        assertEquals("Services have been blocked. Please contact your administrator.", ShadowToast.getTextOfLatestToast());
    }
}
