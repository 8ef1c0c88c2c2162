/*
 * Performs one HTTP GET on its own thread. start triggers run, which calls callRestfulWebService
 * and stores the first line of the reply in output, for the caller to read after join. Any
 * exception during the request leaves output null.
 */
package com.prirovik.tracker_android_app.util;

import com.prirovik.tracker_android_app.LoginMasterActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class Webservice extends Thread{

	public String url;
	private String APP_NAME = "eTechTracker";
	private String VERSION_DETAILS = LoginMasterActivity.versionName
			+ "-" + LoginMasterActivity.versionNumber;

	public Webservice(String urlString) {

		url = urlString;

	}

	public Object output;


	public Object callRestfulWebService() {
		// Appends with "&", so the given url must already contain a query string. The app name and
		// version are added on every call.
		url = url+"&APP_NAME="+this.APP_NAME;
		url = url+"&VERSIONING="+this.VERSION_DETAILS;
		String resultStr = null;
		InputStream is = null;
		HttpURLConnection con = null;
		try {
			URL iotURL = new URL(url);
			con = (HttpURLConnection) iotURL.openConnection();
			is = con.getInputStream();



			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			// Only the first line is read, and any later lines of the reply are dropped.
			resultStr = reader.readLine();


		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if (is != null) {
					is.close();
				}
				if (con != null) {
					con.disconnect();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return resultStr;
	}

	@Override
	public void run() {
		output = callRestfulWebService();
		// The thread was built without a Runnable, so super.run does nothing.
		super.run();
	}

}
