/*
 * Shows an admin screen that lists live vehicle GPS records. onCreate checks connectivity, reads
 * the colon-separated params string from the "user" preferences and sets up a RecyclerView. It
 * then calls loadData, and only after that attaches a GpsTransactionAdapter over the shared
 * liveList. loadData asks Util for the organisation's service status and, unless the service is
 * blocked, for live data, turning each JSON object into a GpsTransactionLive. serviceActiveCode
 * carries the status result from one loadData call to the next.
 */
package com.prirovik.tracker_android_app;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.prirovik.tracker_android_app.adapter.GpsTransactionAdapter;
import com.prirovik.tracker_android_app.data.GpsTransactionLive;
import com.prirovik.tracker_android_app.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdminHomeActivity extends AppCompatActivity {
    /**
     * Must be non-null before loadData runs, because loadData splits it without a null check.
     */
    String params;
    int serviceActiveCode=-1; //-1 denotes not checked
    Context context;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager layoutManager;
    private List<GpsTransactionLive> liveList = new ArrayList<GpsTransactionLive>();

    /**
     * True when either the mobile or the Wi-Fi network reports connected; a network type with no
     * NetworkInfo counts as disconnected.
     */
    public boolean networkState(){
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return (mobile != null && mobile.isConnected()) || (wifi != null && wifi.isConnected());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_home);
        // With no network only the toast is shown: the list gets no layout manager or adapter, and
        // params stays null.
        if(!networkState()){
            Toast.makeText(this,"No Internet Connection !!",Toast.LENGTH_LONG).show();
        }else {
            context = this;
            SharedPreferences preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
            // Expected as colon-separated integers: organisation id, department id and user type.
            // loadData splits it.
            params = preferences.getString("params", null);
            recyclerView = (RecyclerView) findViewById(R.id.gps_recycler_view);
            recyclerView.setHasFixedSize(true);
            layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            // loadData runs first and fills liveList in place, so the adapter built next starts
            // with the loaded records.
            loadData();
            mAdapter = new GpsTransactionAdapter(liveList, context);
            recyclerView.setAdapter(mAdapter);
        }
    }

    /**
     * Fetches the status and the live rows through Util and appends them to liveList without
     * clearing it, so each call adds to the entries already there.
     */
    public void loadData(){
        if(!networkState()){
            Toast.makeText(this,"No Internet Connection !!",Toast.LENGTH_LONG).show();
        }else {
            Util util = new Util();
            // For "12:3:2" this gives organisation 12, department 3 and type 2. A missing or
            // non-numeric part throws here.
            String[] parts = params.split(":");
            int orgId = Integer.valueOf(parts[0]);
            int depId = Integer.valueOf(parts[1]);
            int userType = Integer.valueOf(parts[2]);

            // Types 1 and 2 request live data with department id 0 instead of their own.
            if(userType==1 || userType==2)
                depId = 0;

            if(serviceActiveCode==0 || serviceActiveCode==-1){  // not blocked, need to check.
                JSONObject st;
                try {
                    // If this call or the status lookup throws, the empty catch below leaves
                    // serviceActiveCode as it was and loading continues.
                    st = util.getServiceStatus(orgId);
                    String status = st.getString("status");

                    // Only these three values mean the service is not blocked; they set the code
                    // to 1, which skips this check on later calls, while any other status string
                    // sets 0.
                    if (status.equals("-") || status.equals("DATA_NOT_FOUND") || status.equals("ERROR")) {
                        serviceActiveCode=1;
                    } else {
                        serviceActiveCode=0;
                        Toast.makeText(context, "Services have been blocked. Please contact your administrator.", Toast.LENGTH_LONG).show();
                        // Leaving the screen ends this method, so no live data is requested.
                        onBackPressed();
                        return;
                    }
                } catch (Exception e) {}
            }


            /*GET LIVE DATA*/
            JSONArray liveData = util.getLiveData(orgId, depId);
            // No reply from the server lists no vehicles.
            if (liveData == null) liveData = new JSONArray();

            // Each element must be an object with Lat, Lng, Timestamp, VehNumber, Speed, Location,
            // Stoppage and Status. A missing key throws JSONException, which is caught at the
            // bottom of the loop, so that record is never added.
            for (int i = 0; i < liveData.length(); i++) {
                try {

                    GpsTransactionLive live = new GpsTransactionLive();

                    live.setGptLat(liveData.getJSONObject(i).get("Lat").toString());
                    live.setGptLng(liveData.getJSONObject(i).get("Lng").toString());
                    live.setGptTimestamp(liveData.getJSONObject(i).get("Timestamp").toString());
                    live.setVehNumber(liveData.getJSONObject(i).get("VehNumber").toString());
                    live.setSpeed(liveData.getJSONObject(i).get("Speed").toString());
                    live.setLocation(liveData.getJSONObject(i).get("Location").toString());
                    String stoppage = liveData.getJSONObject(i).get("Stoppage").toString();
                    try{
                        // Truncates a numeric stoppage, so "12.9" becomes "12"; a non-numeric
                        // value such as "-" is kept as received.
                        stoppage = String.valueOf((int) Double.parseDouble(stoppage));
                    }catch(Exception e){
                        //DO NOT HANDLE
                    }
                    live.setStoppage(stoppage);
                    live.setStatus(liveData.getJSONObject(i).get("Status").toString());
                    // AcTime and Violations are optional: a missing key throws, and that field
                    // becomes "-".
                    try {
                        live.setAcTime(liveData.getJSONObject(i).get("AcTime").toString());
                    }catch (Exception e){
                        live.setAcTime("-");
                    }
                    try {
                        live.setViolations(liveData.getJSONObject(i).get("Violations").toString());
                    }catch (Exception e){
                        live.setViolations("-");
                    }
                    // Every record that parsed this far is listed, whatever its age.
                    liveList.add(live);

                    //  Check the age of the data.

                    listAdd:
                    {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                        Date gptDate;
                        Date currentDate;

                        try {
                            // A timestamp that does not match the day-month-year, 24-hour pattern
                            // falls back to the current time, which gives an age of zero hours.
                            gptDate = simpleDateFormat.parse(live.getGptTimestamp());
                        } catch (Exception e) {
                            gptDate = new Date();
                        }

                        currentDate = new Date();

                        long diff = currentDate.getTime() - gptDate.getTime();
                        // Integer division truncates: 5 h 30 min is 19,800,000 ms, and dividing by
                        // 3,600,000 gives 5, which is over 4 and leaves the block, while 4 h 59
                        // min gives 4.
                        long diffHours = diff / (60 * 60 * 1000);

                        if (diffHours > 4) {
                            break listAdd;
                        }

                        int speed;

                        // Speed may be a decimal string; "42.7" gives 42.
                        speed = Double.valueOf(live.getSpeed()).intValue();


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
