/*
 * Base for the app's Robolectric tests. Each test writes JSON data to a temp file, starts
 * WebservicesServer on it and stores its address in the webservices.url property. It then seeds
 * preferences the way LoginMasterActivity and FcmTokenService would, and starts activities fully
 * set up. AsyncTasks run inline, so by the time start returns, requests have been served and their
 * results applied. The server is stopped after every test.
 */
package com.prirovik.tracker_android_app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import webservices.WebservicesServer;

/** Starts the webservices stand-in with data the test writes, and points Util at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Space-separated so that data() can split it; each name becomes a key of vehicle 0's AIS140
     * object.
     */
    static final String AIS140_KEYS = "vadEngineNo vadChassisNo vadRegistrationDate vadTypeOfVehicle vadVehicleMake"
            + " vadVehicleModel vadMfgYear vadVehicleCategory vadVtsServiceProvider vadVtsModel vadVtsImei vadVtsIccidNo"
            + " vadVtsUidNo vadVtsTacNo vadVtsFitmentDate vadPlace vadRemark vadInvoiceGeneratedDate vadInvoiceNumber"
            + " vadFinalTaxInvoiceAmount vadOwnerName vadOwnerAddress vadOwnerMobileNo vadOwnerMobileNo2"
            + " vadOwnerMobileNo3 vadOwnerAadhar vadOwnerPan vadDealerName vadDealerAddress";

    /**
     * Organisation 1 (departments 1 and 2) and blocked organisation 2; vehicle 0 has AIS140 details and a
     * decimal speed, vehicle 2's timestamp is in another format.
     */
    static final String DATA = ("{'organisations':[{'orgId':1},{'orgId':2,'blocked':true}],"
            + "'users':[{'usrId':10,'usrName':'admin','pwd':'secret','orgId':1,'depId':1,'usrType':1}],"
            + "'vehicles':[{'vehId':0,'orgId':1,'depId':1,'vehNumber':'MH12AB1001','lat':18.52,'lng':73.85,'speed':42.5,"
            + "'ageMinutes':5,'location':'Pune Station','stoppage':0,'status':'RUNNING','acTime':15,'violations':2,'ais140':AIS},"
            + "{'vehId':1,'orgId':1,'depId':1,'vehNumber':'MH12AB1002','lat':18.6,'lng':73.9,'speed':0,'ageMinutes':30,"
            + "'location':'Hadapsar','stoppage':45.7,'status':'STOPPED'},"
            + "{'vehId':2,'orgId':1,'depId':2,'vehNumber':'MH14CD2001','lat':18.7,'lng':73.7,'speed':-1,'timestamp':'16/12/2026 10:15:00',"
            + "'location':'Chakan','stoppage':0,'status':'GPS_CUT'},"
            + "{'vehId':3,'orgId':1,'depId':2,'vehNumber':'MH14CD2002','lat':18.4,'lng':73.6,'speed':20,'ageMinutes':300,"
            + "'location':'Lonavala','stoppage':0,'status':'OFF'}],"
            + "'tokens':[{'token':'tok-0','vehId':0,'usrId':30}],"
            + "'violations':[{'vehId':0,'violation':'Overspeed','ageMinutes':1,'address':'Pune Station'},"
            + "{'vehId':2,'violation':'Harsh braking','ageMinutes':2,'address':'Chakan'},"
            + "{'vehId':1,'violation':'Idling','ageMinutes':2880,'address':'Hadapsar'}]}").replace('\'', '"');

    /**
     * The application shares preferences and system services with the activities under test.
     */
    final Context context = RuntimeEnvironment.getApplication();
    /**
     * Replaced on each serve call; stopServer stops only the latest server.
     */
    WebservicesServer server;

    /** DATA, each AIS140 detail of vehicle 0 being "<key>-value" but an empty registration date. */
    static String data() throws Exception {
        JSONObject ais = new JSONObject();
        for (String key : AIS140_KEYS.split(" ")) {
            // Example: vadEngineNo becomes "vadEngineNo-value", while vadRegistrationDate stays
            // empty to cover a blank field.
            ais.put(key, key.equals("vadRegistrationDate") ? "" : key + "-value");
        }
        // Swaps in the bare AIS placeholder, which would not be valid JSON if left as it is.
        return DATA.replace("AIS", ais.toString());
    }

    void serve() throws Exception {
        serve(data());
    }

    void serve(String data) throws Exception {
        // A new temp file for each call, deleted when the JVM exits.
        File file = File.createTempFile("webservices", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.getBytes(StandardCharsets.UTF_8));
        server = new WebservicesServer(file.getPath());
        // start() returns the server's address, which becomes the webservices.url system property.
        System.setProperty("webservices.url", server.start());
        // AsyncTasks now run on the calling thread, so doInBackground finishes inside execute and
        // only onPostExecute waits for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        // Guarded because a test may never call serve.
        if (server != null) {
            server.stop();
        }
    }

    void signIn(String params, String paramsJson, String fcmToken) {
        // Writes the same two keys that LoginMasterActivity saves, so home screens start as if
        // already signed in.
        context.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("params", params)
                .putString("paramasJson", paramsJson).commit();
        // Delivers the push token through FcmTokenService itself, so it lands wherever the app
        // reads it.
        Robolectric.buildService(FcmTokenService.class).create().get().onNewToken(fcmToken);
    }

    /** A device with no mobile radio, on a connected Wi-Fi network. */
    void wifiOnly() {
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Null info means the device has no mobile network at all, which differs from a
        // disconnected one.
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
    }

    static <T extends Activity> T start(Class<T> type) {
        // setup() creates, starts, resumes and shows the activity.
        T activity = Robolectric.buildActivity(type).setup().get();
        // Idle runs the results the tasks posted, so views hold served data on return.
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    int count(String path) {
        int n = 0;
        for (String request : server.requests.toArray(new String[0])) {
            // Only exact path matches count, for example three token fetches give 3 for
            // vehicleDataByToken.
            n += request.equals(path) ? 1 : 0;
        }
        return n;
    }

    /** A swipe on the layout, as its gesture ends. */
    static void swipe(View layout) throws Exception {
        // Reflection reaches the layout's private listener, which calls the app's refresh handler
        // without simulating touch events.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** The word shown on a laid-out control: the label that covers it. */
    static String word(View control) {
        // Child 1 of the control's parent is taken as its label. The assertion requires that label
        // to be laid out at the control's exact size.
        View label = ((ViewGroup) control.getParent()).getChildAt(1);
        assertTrue(label.getHeight() > 0 && label.getWidth() == control.getWidth() && label.getHeight() == control.getHeight());
        return ((TextView) label).getText().toString();
    }

    /** Lays the view out on a phone-sized screen, so that lists bind their rows. */
    static void layout(View view) {
        // An exact 480 by 1600 pixels gives room for up to four cards, which the tests read back
        // as children.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 1600);
    }
}
