/*
 * Lists the violations returned by getTodaysViolations for the signed-in user's organisation.
 * onCreate checks for a mobile or Wi-Fi connection, reads organisation, department and user type
 * from the "user" preferences, and starts LoadViolations. That task fills the shared array field
 * on a worker thread, then calls loadData, which builds GpsViolations rows for a GenericAdapter. A
 * failure status or an unreadable response shows a toast and goes back.
 */
package com.prirovik.tracker_android_app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.prirovik.tracker_android_app.adapter.GenericAdapter;
import com.prirovik.tracker_android_app.data.GpsViolations;
import com.prirovik.tracker_android_app.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ViolationsActivity extends Activity {
	private Util util = new Util();
	private JSONArray array;
	private Context context;
	private GenericAdapter adapter;
	private ListView listVioView;
	private ProgressDialog pd;
	private int orgId, depId;
	private String params;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_violations);
		listVioView = (ListView) findViewById(R.id.violationList);
		if(!networkState()) {
			Toast.makeText(ViolationsActivity.this, "No Internet Connection !!", Toast.LENGTH_LONG).show();
			return;
		} else {
			this.context = this;
			SharedPreferences pref = getSharedPreferences("user", MODE_PRIVATE);
			params = pref.getString("params", null);
			// Expects params as three colon-separated integers: "12:5:3" gives orgId 12, depId 5
			// and user type 3, while "12:5:1" or "12:5:2" replaces depId with 0 before the fetch.
			String[] arr = params.split(":");
			orgId = Integer.valueOf(arr[0]);
			depId = Integer.valueOf(arr[1]);
			int userType = Integer.valueOf(arr[2]);
			if(userType == 2 || userType == 1) {
				depId = 0;
			}

			// The dialog stays up until onPostExecute dismisses it.
			pd = new ProgressDialog(this);
			pd.setMessage("loading");
			pd.show();
			new LoadViolations().execute();
		}
	}
	private class LoadViolations extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Runs on a worker thread; the result is kept in the field for loadData.
			array = util.getTodaysViolations(orgId, depId);
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// Dismissed before loadData, which may leave the activity through onBackPressed.
			pd.dismiss();
			loadData();		
		}
		
	}
	public void loadData() {
		JSONArray jsonArray;
		try {
			// A null array or a malformed response throws here and is reported by the catch as "No
			// Data Found".
			if(array.getJSONObject(0).getString("status").equalsIgnoreCase("failure")) {
				// On failure, index 1 holds a message string under "data", which is shown to the
				// user.
				Toast.makeText(this,array.getJSONObject(1).getString("data"), Toast.LENGTH_LONG).show();
				this.onBackPressed();
				return;
			}
			jsonArray = array.getJSONObject(1).getJSONArray("data");
		} catch (Exception e) {
			Toast.makeText(this,"No Data Found ..", Toast.LENGTH_LONG).show();
			this.onBackPressed();
			return;
		}
		ArrayList<GpsViolations> violations = new ArrayList<GpsViolations>();
		// A row missing any of the four keys is dropped without notice; the others are still
		// listed.
		for(int i = 0; i < jsonArray.length(); i++) {
			try {
				GpsViolations violation = new GpsViolations();
				violation.setTrigger(jsonArray.getJSONObject(i).getString("violations"));
				violation.setTimeStamp(jsonArray.getJSONObject(i).getString("timestamp"));
				violation.setLocation(jsonArray.getJSONObject(i).getString("address"));
				violation.setVehNumber(jsonArray.getJSONObject(i).getString("vehNumber"));
				violations.add(violation);
			} catch (Exception e) {
			}
		}
		adapter = new GenericAdapter<GpsViolations>(ViolationsActivity.this, R.layout.violationlayout, violations);
		adapter.context=this;
		listVioView.setAdapter(adapter);
	};
	
	public boolean networkState(){
		ConnectivityManager cm =
		        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		 
		// Mobile is checked first and Wi-Fi second; getNetworkInfo returns null for a type the
		// device lacks, and any other network type counts as offline.
		NetworkInfo activeNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		boolean isConnected = (activeNetwork != null && activeNetwork.isConnected());
		if(isConnected) return true;
		else {
			activeNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			isConnected = (activeNetwork != null && activeNetwork.isConnected());
			if (isConnected) {
				return true;
			} else {
				return false; // not connected to the internet
			}	
			
		}
		
		}		
			
		
	}
