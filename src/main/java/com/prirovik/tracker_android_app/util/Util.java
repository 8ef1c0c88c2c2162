/*
 * Builds request URLs on a base address, runs each request on its own Webservice thread and waits
 * for it with a bounded join. It then turns the single reply line into a String, JSONObject or
 * JSONArray. If the wait ends first, or the request or parsing fails, output is missing or
 * unusable and the method returns null. It does this either through an explicit check or by
 * catching the exception, so callers cannot tell a timeout from a bad reply.
 */
package com.prirovik.tracker_android_app.util;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class Util {
	/**
	 * The webservices.url system property can replace the base address. Every path below is
	 * appended directly, so the base must end with a slash.
	 */
	private String strMainUrl = System.getProperty("webservices.url", "http://203.0.113.50/webservices/");
	private boolean isDemoVersion = false;

	/**
	 * String.valueOf turns a null value into the text "null" before encoding. For example, "a b&c"
	 * becomes "a+b%26c".
	 */
	private static String encodeParam(String value) {
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	public String authenticateToken(String strToken) {

		String strURL = strMainUrl + "vehicleTracker/validateToken?token="
				+ encodeParam(strToken);
		Webservice wbService = new Webservice(strURL);
		wbService.start();
		try {
			// join returns after 30 seconds even if the request is still running. It does not stop
			// the thread, so output may still be null here.
			wbService.join(30000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// Webservice leaves output null on any error, so null here covers both a timeout and a
		// failed request.
		return wbService.output == null ? null : wbService.output.toString();
	}

	public String authenticateUser(String loginName, String loginPassword) {
		
		String strURL_auth = strMainUrl + "users/authenticateAndroidUser?pwd="
				+ encodeParam(loginPassword) + "&usrName=" + encodeParam(loginName);
		Webservice wbService_auth = new Webservice(strURL_auth);
		wbService_auth.start();
		try {
			// Login waits 60 seconds, twice as long as most lookups.
			wbService_auth.join(60000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return wbService_auth.output == null ? null : wbService_auth.output.toString();
	}

	public JSONArray getTokenLiveData(String strToken) {
		JSONArray json = null;
		String strURL = strMainUrl + "vehicleTracker/vehicleDataByToken?token="
				+ encodeParam(strToken);
		Webservice wbService = new Webservice(strURL);
		wbService.start();
		try {
			wbService.join(30000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		try {
			JSONArray observationArray = new JSONArray(wbService.output
					.toString());

			// Expects a top-level array whose element at index 1 is an object holding the data
			// array, e.g. [x, {"data":[...]}]. A shorter array or a missing key throws, which
			// leaves json null.
			JSONObject jData = observationArray.getJSONObject(1);

			json = jData.getJSONArray("data");

		} catch (Exception e2) {

		}
		return json;
	}

	public JSONArray getLiveData(Integer orgId, Integer depId) {
		
		JSONArray json = null;
		String str_Orgnisation_ID = String.valueOf(orgId);

		String str_Department_ID = String.valueOf(depId);
		String strURL = strMainUrl + "gpstransactionLive/getAllData?orgId="
				+ str_Orgnisation_ID + "&depId=" + str_Department_ID;

		Webservice wbService = new Webservice(strURL);

		wbService.start();
		try {
			wbService.join(30000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		try {
			// Unlike the token lookup, this reply is a single object with a data key at the top
			// level.
			JSONObject jObject = new JSONObject(wbService.output.toString());
			json = jObject.getJSONArray("data");
		} catch (Exception e) {

		}
		return json;
	}

	public String setAndroidRegId(Integer usrId, String androidId) {
		String strOutput = null;
		String str_User_ID = String.valueOf(usrId);
		String strURL = strMainUrl + "users/setAndroidRegId?usr="
				+ str_User_ID + "&androidId=" + encodeParam(androidId)
				+ "&usrNotificationType=TF";
		Webservice wbService = new Webservice(strURL);

		wbService.start();
		try {
			wbService.join(30000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		strOutput = wbService.output == null ? null : wbService.output.toString();

		return strOutput;

	}
	
	public JSONObject getLiveDataForVehicle(String strVehicle){
		JSONObject jObject = null;
		try{
			String strVeh = URLEncoder.encode(strVehicle,"UTF-8");
			String strURL = strMainUrl + "vehicle/getLatestLocation?veh="+strVeh;
			Webservice wbService = new Webservice(strURL);
			wbService.start();
			try {
				wbService.join(30000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			// A null strVehicle or a null output throws inside the try, so both cases end in a
			// null return.
			jObject = new JSONObject(wbService.output.toString());
		}catch (Exception e) {
			
		}
		return jObject;
	}

	public JSONObject getServiceStatus(int orgId) {
		
		JSONObject jObject = null;
		try{
			String strURL = strMainUrl + "organization/isBlocked?org="+orgId;
			Webservice wbService = new Webservice(strURL);
			wbService.start();
			try {
				wbService.join(30000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			jObject = new JSONObject(wbService.output.toString());
		}catch (Exception e) {
			
		}
		return jObject;
	}

	public JSONArray getTodaysViolations(int orgId, int depiD){
		JSONArray json = null;
		try{
			String strURL = strMainUrl + "gpsTransactionHistory/getTodaysViolations?orgId="+orgId+"&depId="+depiD;
	        Webservice wbService_alert = new Webservice(strURL);
	        wbService_alert.start();
	        try {
	            wbService_alert.join(60000);
	        } catch (InterruptedException e) {

	            e.printStackTrace();
	        }
			try {
				// The reply is parsed as a bare top-level array with no data wrapper, after a 60
				// second wait.
				json = new JSONArray(wbService_alert.output.toString());
				
			} catch (Exception e) {
				
			}
		}catch (Exception e) {
			json = null;
		}
		return json;
	}

    public String LoadAisDetails(int vehId) {
        try {

            String addUrl = strMainUrl +"vehicleAis140Details/getVehAis140Details?"+"vehId="+ vehId;

            Webservice wbService_deviceDetails = new Webservice(addUrl);
            wbService_deviceDetails.start();
            try {
                wbService_deviceDetails.join(30000);
                Log.d("addUrl",""+addUrl);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Returns the raw reply text without parsing it. If output is null, toString throws
            // and the outer catch returns null.
            return wbService_deviceDetails.output.toString();
        } catch (Exception e){
            e.printStackTrace();
            return null;

        }
    }

	public String saveFCMRegId(Integer usrId, String androidId) {
		JSONObject json = null;
		String str_User_ID = String.valueOf(usrId);
		String strURL = strMainUrl + "users/seteTechSchoolBusFcmAndroidId?usr="
				+ str_User_ID + "&androidId=" + encodeParam(androidId)
				+ "&processId=95";
		Webservice wbService = new Webservice(strURL);

		wbService.start();
		try {
			wbService.join(30000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		try {
			// Parsing and then re-serializing means only a reply that is a valid JSON object gets
			// through. The returned text is the JSONObject form, which may differ from the raw
			// reply in spacing or key order.
			json = new JSONObject(wbService.output.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return json == null ? null : json.toString();

	}

	
}
