/*
 * Shows an admin a live list of vehicles with running, stationary, off and GPS-cutoff counts, and
 * registers the device's FCM token for the user. onCreate reads a colon-separated "params" string
 * from the "user" preferences, and loadData parses it, checks the company's service status,
 * fetches live records through Util, fills liveList and works out the counts. The search box and
 * swipe-to-refresh both work from liveList: the search builds a fresh adapter over the matches,
 * and a refresh clears and reloads the list. SaveFcmToken sends the stored token with usrId, which
 * loadData sets, so loadData has to run before the task. The drawer opens other screens or logs
 * out, and logging out sends a blanked token.
 */
package com.prirovik.tracker_android_app;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prirovik.tracker_android_app.adapter.GpsTransactionAdapter;
import com.prirovik.tracker_android_app.data.GpsTransactionLive;
import com.prirovik.tracker_android_app.util.Util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Admin home screen that listens for navigation drawer item clicks itself, so
 * onNavigationItemSelected handles every drawer choice.
 */
public class AdminHomePageActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private RecyclerView recyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * The full, unfiltered set of records; loadData only appends to it, so callers clear it first,
     * and filter reads from it without changing it.
     */
    private List<GpsTransactionLive> liveList = new ArrayList<>();
    private EditText searchText;
    /**
     * Status tallies reset at the start of each count pass in loadData; they are derived only from
     * liveList.
     */
    private int offCount, stationaryCount, gpsCutoffCount, runningCount;
    private TextView offCountText, stationaryCountText, gpsCutoffCountText, runningCountText, initialRunningCountText;
    private LinearLayout liveStatusLayout, liveStatusOfVehiclesLayout, runningVehicleStatusLayout;
    /**
     * Colon-separated company, group, role and user id, for example "3:7:4:12" gives company 3,
     * group 7, role 4 and usrId 12; loadData needs at least four numeric parts.
     */
    String params;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Util util;
    private GpsTransactionAdapter gpsTransactionAdapter;
    /**
     * Set only by loadData from the fourth part of params; SaveFcmToken sends it, so it stays 0
     * until loadData has parsed params.
     */
    private int usrId;
    private ProgressDialog progressDialog;
    private String fcmToken, storedFcmId;
    Context context;
    /**
     * -1 means not yet checked, 0 means blocked and 1 means active; once it is 1, later reloads
     * skip the service status query.
     */
    int serviceActiveCode = -1;

    /**
     * True when either the mobile or the Wi-Fi network reports connected; a null NetworkInfo for a
     * type counts as not connected.
     */
    public boolean networkState() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return (mobile != null && mobile.isConnected()) || (wifi != null && wifi.isConnected());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_home_page);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        context = this;
        util = new Util();

        // Without a network nothing below is initialised, including params and the views.
        if (!networkState()) {
            Toast.makeText(this, "No Internet Connection !!", Toast.LENGTH_LONG).show();
        } else {
            params = getSharedPreferences("user", MODE_PRIVATE).getString("params", null);

            recyclerView = findViewById(R.id.gpsadmin_recycler_view);

            searchText = (EditText) findViewById(R.id.searchText);

            liveStatusLayout = (LinearLayout) findViewById(R.id.liveStatusLayout);
            runningVehicleStatusLayout = (LinearLayout) findViewById(R.id.runningVehicleStatusLayout);
            liveStatusOfVehiclesLayout = (LinearLayout) findViewById(R.id.liveStatusOfVehiclesLayout);

            initialRunningCountText = (TextView) findViewById(R.id.initialRunningCountText);
            runningCountText = (TextView) findViewById(R.id.runningCountText);
            stationaryCountText = (TextView) findViewById(R.id.stationaryCountText);
            offCountText = (TextView) findViewById(R.id.offCountText);
            gpsCutoffCountText = (TextView) findViewById(R.id.gpsCutoffCountText);

            // The screen starts with the single running-count summary visible and the detailed
            // breakdown hidden; tapping liveStatusLayout swaps the two.
            runningVehicleStatusLayout.setVisibility(View.VISIBLE);
            liveStatusOfVehiclesLayout.setVisibility(View.GONE);

            recyclerView.setHasFixedSize(true);
            layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            liveList.clear();
            // loadData fills liveList before the adapters are built, so the first adapter already
            // holds the data; it also sets usrId for SaveFcmToken below.
            loadData();
            // mAdapter is shown first, and gpsTransactionAdapter is replaced by filter on every
            // search edit, so both wrap the same liveList until the first search.
            mAdapter = new GpsTransactionAdapter(liveList, context);
            gpsTransactionAdapter = new GpsTransactionAdapter(liveList, context);
            recyclerView.setAdapter(mAdapter);

            swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_view_admin);
            swipeRefreshLayout.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            // The search text is cleared after the reload, so the list shows all the
                            // reloaded data and no filter stays applied.
                            liveList.clear();
                            loadData();
                            searchText.setText("");
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
            );

            searchText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Runs on every edit, including the setText("") in onRefresh; an empty string
                    // matches every vehicle, so that call shows the whole reloaded list again.
                    String text = editable.toString();
                    filter(text);
                }
            });

            liveStatusLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the exact state of breakdown shown and summary hidden goes back to the
                    // summary; every other combination switches to the breakdown.
                    if (liveStatusOfVehiclesLayout.getVisibility() == View.VISIBLE && runningVehicleStatusLayout.getVisibility() == View.GONE) {
                        liveStatusOfVehiclesLayout.setVisibility(View.GONE);
                        runningVehicleStatusLayout.setVisibility(View.VISIBLE);
                    } else {
                        liveStatusOfVehiclesLayout.setVisibility(View.VISIBLE);
                        runningVehicleStatusLayout.setVisibility(View.GONE);
                    }
                }
            });


            storedFcmId = getSharedPreferences("user", MODE_PRIVATE).getString("fcmId", "");
            SaveFcmToken editFcmToken = new SaveFcmToken();
            // Runs after loadData, so usrId is already parsed when the token is sent.
            editFcmToken.execute(null, null);
        }
    }

    /**
     * Keeps records whose vehicle number contains the text, ignoring case; for example "ka01"
     * matches "KA01AB1234". A new adapter is set each time rather than the existing one being
     * updated.
     */
    void filter(String text) {
        List<GpsTransactionLive> temp = new ArrayList();
        for (GpsTransactionLive d : liveList) {
            if (d.getVehNumber().toLowerCase().contains(text.toLowerCase())) {
                temp.add(d);
            }
        }
        //update recyclerview
        gpsTransactionAdapter = new GpsTransactionAdapter(temp, context);
        recyclerView.setAdapter(gpsTransactionAdapter);
    }

    /**
     * Parses params, may offer the role 6 dialog, checks whether the service is blocked, then
     * turns each JSON record into a GpsTransactionLive in liveList and updates the count labels.
     * It appends without clearing, so callers clear liveList first.
     */
    public void loadData() {

        if (!networkState()) {
            Toast.makeText(this, "No Internet Connection !!", Toast.LENGTH_LONG).show();
        } else {
            Util u = new Util();
            String[] parts = params.split(":");
            int company = Integer.valueOf(parts[0]);
            int group = Integer.valueOf(parts[1]);
            int role = Integer.valueOf(parts[2]);
            usrId = Integer.valueOf(parts[3]);

            // Roles 1 and 2 query live data with group 0 instead of the group stored in params.
            if (role == 1 || role == 2) {
                group = 0;
            }

            // For role 6, shows a dialog that cannot be dismissed by back or outside touch. show
            // does not block, so loading carries on below while the dialog is up.
            if (role == 6) {
                try {
                    final Dialog dialog = new Dialog(context);
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setContentView(R.layout.dialog_confirm_divert_etechschoolbus);

                    Button btnYes = (Button) dialog.findViewById(R.id.btnYes);
                    btnYes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                dialog.dismiss();
                                // The launch intent is null when that package is not installed, in
                                // which case the market URI opens its store listing instead.
                                Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.prirovik.etechschoolbus");
                                if (launchIntent != null) {
                                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//null pointer check in case package name was not found
                                    startActivity(launchIntent);
                                } else {
                                    Intent playStoreIntent = new Intent(Intent.ACTION_VIEW);
                                    playStoreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    playStoreIntent.setData(Uri.parse("market://details?id=com.prirovik.etechschoolbus"));
                                    startActivity(playStoreIntent);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    Button btnNo = (Button) dialog.findViewById(R.id.btnNo);
                    btnNo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    dialog.show();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // The status is queried only while the service is not known to be active. A status of
            // "-", "DATA_NOT_FOUND" or "ERROR" counts as active, and any other value marks it
            // blocked and stops loading. An exception leaves the code unchanged and loading goes
            // on.
            if ((serviceActiveCode == 0) || (serviceActiveCode == -1)) {

                try {
                    JSONObject serviceStatus = u.getServiceStatus(company);

                    String blockStatus = serviceStatus.getString("status");

                    if (blockStatus.equals("-") || blockStatus.equals("DATA_NOT_FOUND") || blockStatus.equals("ERROR")) {
                        serviceActiveCode = 1;
                    } else {
                        serviceActiveCode = 0;
                        Toast.makeText(context, "Services have been blocked. Please contact your administrator.", Toast.LENGTH_LONG).show();
                        // onBackPressed is overridden below to toggle the drawer, so this opens or
                        // closes the drawer instead of leaving the screen. No live data is loaded.
                        onBackPressed();
                        return;
                    }

                } catch (Exception e) {
                }
            }

            // Records come back as a JSON array of objects with the keys read below.
            JSONArray list = u.getLiveData(company, group);
            // No reply from the server lists no vehicles.
            if (list == null) list = new JSONArray();

            // Starts at the record count and drops by one for each record that is not both under
            // five hours old and moving; it is not shown anywhere.
            int totalRunningCount = list.length();

            for (int i = 0; i < list.length(); i++) {
                // A JSONException on any required key skips only that record; records before it
                // are already in liveList.
                try {
                    GpsTransactionLive live = new GpsTransactionLive();

                    live.setGptLat(list.getJSONObject(i).get("Lat").toString());
                    live.setGptLng(list.getJSONObject(i).get("Lng").toString());
                    live.setGptTimestamp(list.getJSONObject(i).get("Timestamp").toString());
                    live.setVehNumber(list.getJSONObject(i).get("VehNumber").toString());
                    live.setSpeed(list.getJSONObject(i).get("Speed").toString());
                    live.setLocation(list.getJSONObject(i).get("Location").toString());
                    String stoppage = list.getJSONObject(i).get("Stoppage").toString();

                    try {
                        // Truncates a numeric stoppage toward zero, for example "12.7" becomes
                        // "12"; a non-numeric value is kept as it is.
                        stoppage = String.valueOf((int) Double.parseDouble(stoppage));
                    } catch (Exception e) {
                    }

                    live.setStoppage(stoppage);
                    live.setStatus(list.getJSONObject(i).get("Status").toString());

                    // AcTime and Violations are optional and default to "-" when they are missing.
                    try {
                        live.setAcTime(list.getJSONObject(i).get("AcTime").toString());
                    } catch (Exception e) {
                        live.setAcTime("-");
                    }

                    try {
                        live.setViolations(list.getJSONObject(i).get("Violations").toString());
                    } catch (Exception e) {
                        live.setViolations("-");
                    }

                    liveList.add(live);

                    // Timestamps are expected as day-month-year with 24-hour time; a parse failure
                    // uses the current time, so that record counts as fresh.
                    SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                    //parse the string into Date object
                    Date gpsDate = null;
                    try {
                        gpsDate = format.parse(live.getGptTimestamp());
                    } catch (Exception e) {
                        gpsDate = new Date();
                    }

                    Date dateNow = new Date();
                    long diff = dateNow.getTime() - gpsDate.getTime();
                    // Integer division gives whole hours, so 4 h 59 min gives 4 and still passes
                    // the "<= 4" test.
                    long diffHours = diff / (60 * 60 * 1000);

                    if (diffHours <= 4 && Double.valueOf(live.getSpeed()) > 0) {
                    } else {
                        totalRunningCount--;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Reset here so that a refresh recounts from scratch instead of adding to the previous
            // totals.
            offCount = 0;
            stationaryCount = 0;
            gpsCutoffCount = 0;
            runningCount = 0;

            for (GpsTransactionLive live : liveList) {
                Date gpsTimestamp = stringToDate(live.getGptTimestamp(), "dd-MM-yyyy HH:mm:ss");
                // An unparseable timestamp counts as the current time, as in the loop above.
                if (gpsTimestamp == null) gpsTimestamp = new Date();
                long diff = (new Date()).getTime() - gpsTimestamp.getTime();

                // Off means at least five whole hours since the fix, for example 5 h 10 min gives
                // 5. Otherwise the speed string decides: exactly "0" is stationary, "-1" is GPS
                // cutoff and anything else is running, so "0.0" counts as running.
                if ((diff / (60 * 60 * 1000)) > 4) {
                    offCount++;
                } else {
                    if (live.getSpeed().equals("0")) {
                        stationaryCount++;
                    } else if (live.getSpeed().equals("-1")) {
                        gpsCutoffCount++;
                    } else {
                        runningCount++;
                    }
                }
            }

            // Both the summary and the breakdown show the same running count.
            initialRunningCountText.setText("Running : " + String.valueOf(runningCount));
            runningCountText.setText("Running : " + String.valueOf(runningCount));
            stationaryCountText.setText("Stationary : " + String.valueOf(stationaryCount));
            offCountText.setText("Off : " + String.valueOf(offCount));
            gpsCutoffCountText.setText("Gps Cutoff : " + String.valueOf(gpsCutoffCount));
        }
    }

    /**
     * The ParsePosition form of parse returns null on failure instead of throwing, and a null
     * input also returns null; callers must handle null.
     */
    private Date stringToDate(String aDate, String aFormat) {
        if (aDate == null) return null;
        ParsePosition pos = new ParsePosition(0);
        SimpleDateFormat simpledateformat = new SimpleDateFormat(aFormat);
        Date stringDate = simpledateformat.parse(aDate, pos);
        return stringDate;
    }

    /**
     * Back only toggles the drawer, opening it if closed and closing it if open, so the back key
     * never leaves this screen.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            drawer.openDrawer(GravityCompat.START);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.admin_home_page, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Help has no action; it only closes the drawer below.
        if (id == R.id.nav_admin_aboutus) {
            startActivity(new Intent(context, AboutUsActivity.class));

        } else if (id == R.id.nav_admin_help) {


        } else if (id == R.id.nav_admin_notification) {
            startActivity(new Intent(context, ViolationsActivity.class));

        } else if (id == R.id.nav_admin_logout) {
            // Logout blanks params and the stored FCM token first, so the SaveFcmToken started
            // next sends an empty token for the current usrId; the login screen is then opened
            // with CLEAR_TOP and this activity finishes.
            getSharedPreferences("user", MODE_PRIVATE).edit().putString("params", "").commit();
            getSharedPreferences("FCM_DETAILS", MODE_PRIVATE).edit().putString("FCM_TOKEN", "").commit();

            SaveFcmToken editFcmToken = new SaveFcmToken();
            editFcmToken.execute(null, null);

            Intent intent = new Intent(context, LoginMasterActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }

        // Every handled item, including logout, closes the drawer and reports the selection as
        // handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Reads FCM_TOKEN from the "FCM_DETAILS" preferences in the background and passes it with
     * usrId to util.setAndroidRegId. A spinner covers the screen from start to finish, and the
     * task's result is always null.
     */
    public class SaveFcmToken extends AsyncTask<String, String, String> {

        private String response;

        @Override
        protected String doInBackground(String... params) {

            try {

                // A missing token key yields an empty string; any failure is printed and the task
                // still completes.
                SharedPreferences perfs = getSharedPreferences("FCM_DETAILS", MODE_PRIVATE);
                if (perfs != null) {
                    fcmToken = perfs.getString("FCM_TOKEN", "");
                }

                // usrId is read at run time, so it is the value loadData last parsed.
                response = util.setAndroidRegId(usrId, fcmToken);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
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

            // Wrapped in try because the activity may already be destroyed by the time the task
            // ends.
            try {
                // On logout the activity finishes right after starting this task, so the dismiss
                // may happen after the window is gone; onDestroy has dismissed it then.
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

}
