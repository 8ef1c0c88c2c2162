/*
 * Checks that the certificate screen fills its three tab pages from the served AIS140 details,
 * reloads the vehicle page from the cached "aisInfo" reply, and shows the no-record panels when a
 * vehicle has none. certificate() builds the activity, runs queued work and selects the third tab,
 * after which page() expects all three page fragments to be attached. text() then reads a TextView
 * from the view of the fragment that page() found.
 */
package com.prirovik.tracker_android_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CertificateHomeActivityTest extends AppTest {

    private CertificateHomeActivity certificate(Intent intent) {
        CertificateHomeActivity activity = Robolectric.buildActivity(CertificateHomeActivity.class, intent).setup().get();
        idle();
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        // The layout must offer exactly three tabs; the page indexes 0 to 2 used below follow that
        // tab order.
        assertEquals(3, tabs.getTabCount());
        tabs.getTabAt(2).select();
        idle();
        return activity;
    }

    private static String text(CertificateHomeActivity activity, int page, int id) {
        return ((TextView) page(activity, page).getView().findViewById(id)).getText().toString();
    }

    private static Fragment page(CertificateHomeActivity activity, int page) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // The page index picks the fragment class: 0 vehicle, 1 VTS, 2 owner. An index above 2
            // throws ArrayIndexOutOfBoundsException rather than the assertion below.
            if (fragment.getClass() == new Class<?>[] {VehicleInfoFragment.class, VTSInfoFragment.class, OwnerInfoFragment.class}[page]) {
                return fragment;
            }
        }
        throw new AssertionError("page " + page + " not shown");
    }

    @Test
    public void tabsShowTheVehiclesAis140Details() throws Exception {
        serve();
        CertificateHomeActivity activity = certificate(new Intent(context, CertificateHomeActivity.class));
        assertEquals("Vehicle Info", ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(0).getText());
        assertEquals("MH12AB1001", text(activity, 0, R.id.txtVehNo));
        assertEquals("vadEngineNo-value", text(activity, 0, R.id.txtEngineNo));
        assertEquals("-", text(activity, 0, R.id.txtRegistrationDate));
        assertEquals("vadVtsImei-value", text(activity, 1, R.id.txtVtsImei));
        assertEquals("vadFinalTaxInvoiceAmount-value", text(activity, 1, R.id.txtFinalTaxInvoiceAmount));
        assertEquals("vadOwnerName-value", text(activity, 2, R.id.txtOwnerName));
        assertEquals("vadDealerAddress-value", text(activity, 2, R.id.txtDealerAddress));

        // The activity caches the served reply under "aisInfo"/"response". Editing that cache and
        // reloading shows that LoadVehInfo reads the cache rather than the server.
        String cached = context.getSharedPreferences("aisInfo", Context.MODE_PRIVATE).getString("response", "");
        assertTrue(cached.startsWith("[{\"status\":\"SUCCESS\"}"));
        context.getSharedPreferences("aisInfo", Context.MODE_PRIVATE).edit()
                .putString("response", cached.replace("MH12AB1001", "MH12ZZ9999")).commit();
        VehicleInfoFragment vehicleInfo = (VehicleInfoFragment) page(activity, 0);
        vehicleInfo.LoadVehInfo();
        assertEquals("MH12ZZ9999", text(activity, 0, R.id.txtVehNo));

        // An empty cached reply makes LoadVehInfo show the no-record panel instead of the details.
        context.getSharedPreferences("aisInfo", Context.MODE_PRIVATE).edit().putString("response", "").commit();
        vehicleInfo.LoadVehInfo();
        assertEquals(View.VISIBLE, vehicleInfo.getView().findViewById(R.id.layNoRecord).getVisibility());
    }

    @Test
    public void vehicleWithoutDetailsShowsTheNoRecordPanels() throws Exception {
        serve();
        // vehId 1 has no details in the served data, so every page shows layNoRecord and hides
        // layParent.
        CertificateHomeActivity activity = certificate(new Intent(context, CertificateHomeActivity.class).putExtra("vehId", 1));
        for (int page = 0; page < 3; page++) {
            View view = page(activity, page).getView();
            assertEquals(View.VISIBLE, view.findViewById(R.id.layNoRecord).getVisibility());
            assertEquals(View.GONE, view.findViewById(R.id.layParent).getVisibility());
        }
    }
}
