/*
 * Reads the stored "params" string from the "user" preferences and asks the map fragment for its
 * map. The map callback, a swipe and the refresh action all run loadData. For a "TOKEN" param,
 * loadData fetches live rows through Util, writes the first row into the text views and, once mMap
 * exists, draws it on the map. mLatLng is the position both sides share: loadData overwrites it
 * and setUpMap centres on it. When the stored login JSON has a non-failure status, its usrId is
 * kept and SaveFcmToken sends the saved FCM token for that user in the background, behind a
 * spinner that cannot be cancelled.
 */
package com.prirovik.tracker_android_app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.prirovik.tracker_android_app.data.GpsTransactionLive;
import com.prirovik.tracker_android_app.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen that shows the latest live position of a token-identified vehicle on a map, with a
 * navigation drawer. Data first loads once the map is ready; a refresh before then fills only the
 * texts.
 */
public class Ais140HomePageActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,OnMapReadyCallback {

    /**
     * Set to this activity in onCreate; it is the parent of the progress dialog and of the
     * navigation intents.
     */
    private Context context;
    /**
     * Null until onMapReady delivers the map; loadData checks it before it touches the map.
     */
    private GoogleMap mMap;
    /**
     * Stored login value; loadData fetches data only when it starts with "TOKEN", and logout sets
     * it to an empty string.
     */
    String params;
    private Util util;
    private GpsTransactionLive gpsTransactionLive;
    /**
     * Last result of getTokenLiveData. It is kept between calls, so when params does not start
     * with "TOKEN" the earlier array is parsed again.
     */
    JSONArray array;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Stays 0 unless the stored login JSON has a non-failure status; it is sent along with the FCM
     * token.
     */
    private int usrId = 0;
    private ProgressDialog progressDialog;
    private String fcmToken;
    private Integer serviceActiveCode = -1;
    private Integer count = 0;
    /**
     * Start position shown until loadData parses a row; each parsed row replaces it with that
     * row's coordinates.
     */
    private LatLng mLatLng = new LatLng(18.3, 73.7);

    /**
     * True when either the mobile or the Wi-Fi network reports connected; other network types are
     * not checked, and a type the device lacks gives null and counts as not connected.
     */
    public boolean networkState(){
        boolean isNetworkAvailable = false;

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if((mobileNetwork != null && mobileNetwork.isConnected())||(wifiNetwork != null && wifiNetwork.isConnected())){
            isNetworkAvailable = true;
        }
        return  isNetworkAvailable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ais140_home_page);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        context = getApplicationContext();
        // The application context from the line above is replaced by the activity, because a
        // dialog needs an activity context as its parent.
        context =this;
        util = new Util();

        SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
        params = sp.getString("params", null);
        // Only requests the map; the first data load happens from onMapReady, not here.
        setUpMapIfNeeded();
        swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_view_ais140);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // loadData runs synchronously here, so the refresh spinner is hidden only after it
                // returns.
                loadData();
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        SharedPreferences spts = getSharedPreferences("user", Context.MODE_PRIVATE);
        // The key is read as "paramasJson"; if no value is stored, the usrId and token step is
        // skipped.
        String paramsJson = spts.getString("paramasJson", null);
        if(paramsJson!=null){
            try {
                JSONObject paramsJsonObj = new JSONObject(paramsJson);
                // A "failure" status keeps usrId at 0 and sends no token; a missing key or
                // malformed JSON throws, is ignored, and also leaves usrId at 0.
                if(paramsJsonObj.getString("status").equals("failure")){
                    usrId = 0;
                }else{
                    usrId = paramsJsonObj.getInt("usrId");
                    // Started only after usrId is assigned, since the task reads that field on its
                    // background thread.
                    new SaveFcmToken().execute(null,null);
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Without a network it only shows a toast and leaves the views unchanged.
     */
    public void loadData(){
        if(!networkState()){
            Toast.makeText(this, "No Internet Connection !!", Toast.LENGTH_LONG).show();
        }else{
            Util util = new Util();
            // For example "TOKEN:abc" passes "abc", the part after the first colon; any other
            // prefix skips the fetch and reuses array.
            if (params.startsWith("TOKEN")) {
                array = util.getTokenLiveData(params.split(":")[1]);
            }
            ArrayList<GpsTransactionLive> gpsTransactionLives = new ArrayList<>();
            if (array != null) {
                count = array.length();
                for (int i = 0; i < array.length(); i++) {
                    try {
                        GpsTransactionLive transactionLive = new GpsTransactionLive();
                        // get throws JSONException when a key is absent, which drops the whole row
                        // through the outer catch; AcTime and Violations instead fall back to "-".
                        transactionLive.setGptLat(array.getJSONObject(i).get("Lat").toString());
                        transactionLive.setGptLng(array.getJSONObject(i).get("Lng").toString());
                        transactionLive.setGptTimestamp(array.getJSONObject(i).get("Timestamp").toString());
                        transactionLive.setVehNumber(array.getJSONObject(i).get("VehNumber").toString());
                        transactionLive.setSpeed(array.getJSONObject(i).get("Speed").toString());
                        transactionLive.setLocation(array.getJSONObject(i).get("Location").toString());
                        String stoppage = array.getJSONObject(i).get("Stoppage").toString();
                        try{
                            // Truncates a numeric stoppage to whole units, e.g. "12.8" becomes
                            // "12"; text that is not a number is kept as it is.
                            stoppage = String.valueOf((int) Double.parseDouble(stoppage));
                        }catch(Exception ext){
                        }
                        transactionLive.setStoppage(stoppage);
                        transactionLive.setStatus(array.getJSONObject(i).get("Status").toString());
                        try{
                            transactionLive.setAcTime(array.getJSONObject(i).get("AcTime").toString());
                        }catch (Exception ex){
                            transactionLive.setAcTime("-");
                        }
                        try{
                            transactionLive.setViolations(array.getJSONObject(i).get("Violations").toString());
                        }catch (Exception ex){
                            transactionLive.setViolations("-");
                        }

                        gpsTransactionLives.add(transactionLive);

                        // The list holds at least the row just added, so this block runs for every
                        // parsed row and each time shows element 0, the first row that parsed.
                        if (gpsTransactionLives.size() > 0) {
                            gpsTransactionLive = gpsTransactionLives.get(0);
                            TextView vehicleNumber = (TextView) findViewById(R.id.tokenVehicleNumber);
                            TextView vehicleName = (TextView) findViewById(R.id.tokenVehicleName);
                            TextView vehicleSpeed = (TextView) findViewById(R.id.tokenVehicleSpeed);
                            TextView vehicleLocation = (TextView) findViewById(R.id.tokenVehicleLocation);
                            TextView vehicleTimestamp = (TextView) findViewById(R.id.tokenVehicleTimestamp);
                            vehicleNumber.setText(gpsTransactionLive.getVehNumber());
                            vehicleName.setText(gpsTransactionLive.getVehNumber());
                            vehicleSpeed.setText("Speed: " + gpsTransactionLive.getSpeed() + " KMPH");
                            vehicleLocation.setText("Location: " + gpsTransactionLive.getLocation());
                            vehicleTimestamp.setText("Timestamp: " + gpsTransactionLive.getGptTimestamp());
                            mLatLng = new LatLng(Double.valueOf(gpsTransactionLive.getGptLat()), Double.valueOf(gpsTransactionLive.getGptLng()));
                            // Before the map is delivered only mLatLng is kept; setUpMap starts there.
                            if (mMap != null) {
                                // Zoom 19 is close street level. The map is cleared before the new
                                // marker is added, so only one marker remains, including the start
                                // marker from setUpMap.
                                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, 19));
                                mMap.clear();
                                mMap.addMarker(new MarkerOptions()
                                        .position(mLatLng)
                                        .title(gpsTransactionLive.getVehNumber()));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * The map arrives later through onMapReady on this activity.
     */
    private void setUpMapIfNeeded() {
        if (mMap == null) {
            ((MapFragment) getFragmentManager().findFragmentById(R.id.ais140DashboardMap))
                    .getMapAsync(this);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        setUpMap();

    }

    /**
     * Configures a hybrid map with traffic and zoom controls and puts a marker at mLatLng, then
     * makes the screen's first call to loadData.
     */
    private void setUpMap() {
        mMap.setIndoorEnabled(true);
        mMap.setBuildingsEnabled(true);
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        mMap.setTrafficEnabled(true);
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, 19));
        mMap.addMarker(new MarkerOptions()
                .position(mLatLng)
                .title("Hi Alex"));
        // Because this runs after mMap is set, loadData can also move the camera and replace the
        // marker just added.
        loadData();
    }

    /**
     * Back never leaves the screen through super: it closes an open drawer and opens a closed one.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            drawer.openDrawer(GravityCompat.START);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.ais140_home_page, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // React to the user tapping the refresh action item.
        if (id == R.id.action_refresh_data) {
            // Same refresh path as the swipe gesture.
            loadData();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation drawer_layout view item clicks here.
        int id = item.getItemId();
        // Logout blanks "params" rather than removing it and then opens the login screen; this
        // activity is not finished.
        if (id == R.id.nav_logout) {
            SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
            // commit writes synchronously, so the blank value is stored before the login screen
            // starts.
            sp.edit().putString("params", "").commit();
            Intent intent = new Intent(context, LoginMasterActivity.class);
            startActivity(intent);
        }
        if (id == R.id.nav_certificate) {
            // No vehId extra is added, so CertificateHomeActivity falls back to its default of 0.
            Intent intent = new Intent(context, CertificateHomeActivity.class);
            startActivity(intent);
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Sends usrId and the saved FCM token through Util off the main thread, with a spinner shown
     * from onPreExecute until onPostExecute.
     */
    public class SaveFcmToken extends AsyncTask<String, String, String> {

        private String response;

        @Override
        protected String doInBackground(String... params) {
            try {
                SharedPreferences sharedpreferences = getSharedPreferences("FCM_DETAILS", Context.MODE_PRIVATE);
                if (sharedpreferences != null) {
                    // A missing token is sent as an empty string.
                    fcmToken = sharedpreferences.getString("FCM_TOKEN", "");
                }
                // Exceptions are only logged, so a failed send still reaches onPostExecute and
                // closes the spinner.
                response = util.setAndroidRegId(usrId, fcmToken);
            }catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Uses the activity context set in onCreate; the dialog cannot be cancelled, so it
            // stays until onPostExecute.
            progressDialog = new ProgressDialog(context);
            progressDialog.setTitle("loading...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Wrapped because dismissing a dialog after the activity's window is gone can
                // throw.
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
