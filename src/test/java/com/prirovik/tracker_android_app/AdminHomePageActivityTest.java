/*
 * Drives the admin dashboard end to end against served data. Each test signs in by writing params
 * straight into preferences, then starts the activity. It then checks cards, counts, toasts,
 * started intents and the requests the server logged. The helpers handle the fiddly parts:
 * dashboard serves the default data and signs in with a push token, and cards forces a layout so
 * rows bind. icon reads back which drawable resource a card shows, and navigate fires a drawer
 * item and drains the main looper.
 */
package com.prirovik.tracker_android_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class AdminHomePageActivityTest extends AppTest {

    /**
     * Each call serves a fresh copy of the default data, replacing the server field. "fcm-token-1"
     * is the token the registration check expects the server to receive.
     */
    private AdminHomePageActivity dashboard(String params) throws Exception {
        serve();
        signIn(params, null, "fcm-token-1");
        return start(AdminHomePageActivity.class);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static RecyclerView cards(AdminHomePageActivity activity) {
        RecyclerView list = activity.findViewById(R.id.gpsadmin_recycler_view);
        layout(list);
        return list;
    }

    /**
     * Works only when the icon is a BitmapDrawable decoded from a resource; the shadow reports the
     * id that created the bitmap.
     */
    private static int icon(View card) {
        return shadowOf(((BitmapDrawable) ((ImageView) card.findViewById(R.id.vehIcon)).getDrawable()).getBitmap())
                .getCreatedFromResId();
    }

    /**
     * The menu runs the item's handler, and idle then drains whatever that handler posted to the
     * main looper.
     */
    private static void navigate(AdminHomePageActivity activity, int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        idle();
    }

    @Test
    public void dashboardShowsCardsCountsAndRegistersPushToken() throws Exception {
        // orgId 1, depId 1, usrType 1, usrId 10. All four vehicles of organisation 1 appear, from
        // both departments.
        AdminHomePageActivity activity = dashboard("1:1:1:10");
        RecyclerView list = cards(activity);
        assertEquals(4, list.getAdapter().getItemCount());
        View running = list.getChildAt(0);
        assertEquals("MH12AB1001", text(running, R.id.cardVehNumber));
        assertEquals("Location: Pune Station", text(running, R.id.cardLocation));
        // Vehicle 0 is RUNNING with acTime 15 and violations 2, which give these texts and the
        // green icon.
        assertEquals("Idle-AC Time: 15 mins(s)", text(running, R.id.cardAcTime));
        assertEquals("Violations: 2", text(running, R.id.cardViolations));
        assertEquals(R.drawable.bus_green, icon(running));
        View stopped = list.getChildAt(1);
        // Vehicle 1's stoppage of 45.7 shows as 45, so the fraction is dropped. A STOPPED vehicle
        // hides the AC-time row.
        assertEquals("Speed: 0 for 45 min(s)", text(stopped, R.id.cardSpeed));
        assertEquals(View.GONE, stopped.findViewById(R.id.cardAcTime).getVisibility());
        assertEquals(R.drawable.bus_yellow, icon(stopped));
        // Vehicle 2 is served speed -1, shown as a dash, and its GPS_CUT status gives orange.
        // Vehicle 3, which is OFF, gives red.
        assertEquals("Speed: -", text(list.getChildAt(2), R.id.cardSpeed));
        assertEquals(R.drawable.bus_orange, icon(list.getChildAt(2)));
        assertEquals(R.drawable.bus_red, icon(list.getChildAt(3)));

        // One vehicle has each status, so every count reads 1.
        assertEquals("Running : 1", text(activity.getWindow().getDecorView(), R.id.initialRunningCountText));
        assertEquals("Stationary : 1", text(activity.getWindow().getDecorView(), R.id.stationaryCountText));
        assertEquals("Off : 1", text(activity.getWindow().getDecorView(), R.id.offCountText));
        assertEquals("Gps Cutoff : 1", text(activity.getWindow().getDecorView(), R.id.gpsCutoffCountText));
        // The token stored by signIn must have been posted to users/setAndroidRegId for user 10.
        assertEquals("fcm-token-1", server.registrationId("users/setAndroidRegId", 10));
    }

    @Test
    public void cardIconsOpenLiveMapAndNavigation() throws Exception {
        AdminHomePageActivity activity = dashboard("1:1:1:10");
        View card = cards(activity).getChildAt(0);
        // word also checks that a text label of the same size covers each icon.
        assertEquals("Map", word(card.findViewById(R.id.cardImgLiveMap)));
        assertEquals("Navigate", word(card.findViewById(R.id.cardImgNavigate)));
        card.findViewById(R.id.cardImgLiveMap).performClick();
        // nextStarted pops intents in the order they were started, so the map intent must be read
        // before the second click.
        Intent map = nextStarted(activity);
        assertEquals(LiveMapsActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("18.52", map.getBundleExtra("data").getString("lat"));
        assertEquals("73.85", map.getBundleExtra("data").getString("lng"));
        assertEquals("MH12AB1001", map.getBundleExtra("data").getString("vehNumber"));
        assertEquals("Pune Station", map.getBundleExtra("data").getString("location"));

        card.findViewById(R.id.cardImgNavigate).performClick();
        Intent navigate = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, navigate.getAction());
        // The coordinates go to the maps app as a destination address, and the intent targets that
        // app's package directly.
        assertEquals("http://maps.google.com/maps?daddr=18.52,73.85", navigate.getDataString());
        assertEquals("com.google.android.apps.maps", navigate.getComponent().getPackageName());
    }

    @Test
    public void searchToggleAndSwipeRefresh() throws Exception {
        AdminHomePageActivity activity = dashboard("1:1:1:10");
        EditText search = activity.findViewById(R.id.searchText);
        // Matching ignores case: "cd2" finds MH14CD2001 and MH14CD2002 only.
        search.setText("cd2");
        RecyclerView list = cards(activity);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("MH14CD2001", text(list.getChildAt(0), R.id.cardVehNumber));

        View counts = activity.findViewById(R.id.liveStatusOfVehiclesLayout);
        View running = activity.findViewById(R.id.runningVehicleStatusLayout);
        // Each click swaps which of the two layouts shows. The counts start hidden, so two clicks
        // return to the start state.
        activity.findViewById(R.id.liveStatusLayout).performClick();
        assertEquals(View.VISIBLE, counts.getVisibility());
        assertEquals(View.GONE, running.getVisibility());
        activity.findViewById(R.id.liveStatusLayout).performClick();
        assertEquals(View.GONE, counts.getVisibility());
        assertEquals(View.VISIBLE, running.getVisibility());

        server.stop();
        // Renaming MH14CD2002 proves that the swipe fetched fresh data rather than redrawing the
        // old list.
        serve(data().replace("MH14CD2002", "MH14CD2009"));
        swipe(activity.findViewById(R.id.swipe_view_admin));
        // The refresh also empties the search box, which is why all four cards come back.
        assertEquals("", search.getText().toString());
        list = cards(activity);
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("MH14CD2009", text(list.getChildAt(3), R.id.cardVehNumber));
        // Counted on the new server only: the swipe fetches vehicles once and does not repeat the
        // block check.
        assertEquals(1, count("gpstransactionLive/getAllData"));
        assertEquals(0, count("organization/isBlocked"));
    }

    /**
     * Returns the last shown dialog that has a Yes button, since other dialogs may have been shown
     * too.
     */
    private static Dialog roleSixDialog() {
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            found = dialog.findViewById(R.id.btnYes) != null ? dialog : found;
        }
        return found;
    }

    @Test
    public void roleSixDialogOffersTheOtherApp() throws Exception {
        // usrType 6 makes the dashboard offer another app in a dialog; No just closes it.
        dashboard("1:1:6:10");
        Dialog dialog = roleSixDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btnNo).performClick();
        assertFalse(dialog.isShowing());

        // A second start shows a new dialog, and it is used to test the Yes path.
        AdminHomePageActivity activity = start(AdminHomePageActivity.class);
        dialog = roleSixDialog();
        dialog.findViewById(R.id.btnYes).performClick();
        assertFalse(dialog.isShowing());
        Intent store = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Yes opens the store page for the package named in the intent.
        assertEquals("market://details?id=com.prirovik.etechschoolbus", store.getDataString());
    }

    @Test
    public void logoutBlanksParamsSendsEmptyTokenAndReturnsToSignIn() throws Exception {
        AdminHomePageActivity activity = dashboard("1:1:1:10");
        navigate(activity, R.id.nav_admin_logout);
        // Logout blanks both saved params and the stored push token, then posts the empty token
        // for user 10.
        assertEquals("", context.getSharedPreferences("user", Context.MODE_PRIVATE).getString("params", null));
        assertEquals("", context.getSharedPreferences("FCM_DETAILS", Context.MODE_PRIVATE).getString("FCM_TOKEN", null));
        assertEquals("", server.registrationId("users/setAndroidRegId", 10));
        assertEquals(LoginMasterActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // The dashboard finishes, so Back cannot return to it after logout.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aboutUsAndViolationsOpenFromTheDrawer() throws Exception {
        AdminHomePageActivity activity = dashboard("1:1:1:10");
        navigate(activity, R.id.nav_admin_aboutus);
        assertEquals(AboutUsActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // Starting AboutUsActivity only checks that it builds and runs without error.
        start(AboutUsActivity.class);

        navigate(activity, R.id.nav_admin_notification);
        Intent violations = nextStarted(activity);
        assertEquals(ViolationsActivity.class.getName(), violations.getComponent().getClassName());
        // Built from the exact intent the drawer sent, so any extras it carries reach
        // ViolationsActivity. Three violations are served and two are listed.
        ListView list = Robolectric.buildActivity(ViolationsActivity.class, violations).setup().get().findViewById(R.id.violationList);
        idle();
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void blockedUnknownOrganisationWifiOnlyNoNetworkAndNoServer() throws Exception {
        AdminHomePageActivity activity = dashboard("2:1:1:10");
        // Organisation 2 is blocked, so the toast appears and the drawer is left open.
        assertEquals("Services have been blocked. Please contact your administrator.", ShadowToast.getTextOfLatestToast());
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));

        ShadowToast.reset();
        // Organisation 9 is not in the data, so there is no toast, no cards and every count is
        // zero.
        signIn("9:1:1:10", null, "");
        activity = start(AdminHomePageActivity.class);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(0, cards(activity).getAdapter().getItemCount());
        assertEquals("Running : 0", text(activity.getWindow().getDecorView(), R.id.initialRunningCountText));

        // With Wi-Fi connected and no mobile network info at all, the dashboard still loads all
        // four cards.
        wifiOnly();
        signIn("1:1:1:10", null, "");
        assertEquals(4, cards(start(AdminHomePageActivity.class)).getAdapter().getItemCount());

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            // Both networks are reported as present but disconnected, so the dashboard's offline
            // toast appears.
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, false));
        }
        int requests = server.requests.size();
        activity = start(AdminHomePageActivity.class);
        assertEquals("No Internet Connection !!", ShadowToast.getTextOfLatestToast());
        // The request log is unchanged, which proves nothing was sent while offline.
        assertEquals(requests, server.requests.size());
        // Logout still reaches the sign-in screen while offline.
        navigate(activity, R.id.nav_admin_logout);
        assertEquals(LoginMasterActivity.class.getName(), nextStarted(activity).getComponent().getClassName());

        wifiOnly();
        // The network is connected but the server is down, so the list stays empty.
        server.stop();
        signIn("1:1:1:10", null, "");
        assertEquals(0, cards(start(AdminHomePageActivity.class)).getAdapter().getItemCount());
    }
}
