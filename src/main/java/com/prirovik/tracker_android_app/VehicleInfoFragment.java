/*
 * Shows one vehicle's registration details in a fragment. onCreateView inflates the layout, reads
 * the vehicle id from the hosting activity's intent and binds the nine text views and two panels.
 * It then starts LoadVehInfo, which fetches the details off the main thread and fills the views
 * when the call returns. The public LoadVehInfo() method parses the same way but reads a response
 * cached in the "aisInfo" preferences instead of the network. Both expect a JSON array whose first
 * object carries "status" and whose second carries a "data" array of vehicle records, and both
 * switch between a details panel and a no-record panel.
 */
package com.prirovik.tracker_android_app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prirovik.tracker_android_app.util.Util;

import org.json.JSONArray;
import org.json.JSONObject;

public class VehicleInfoFragment extends Fragment {
    /**
     * Helper whose LoadAisDetails call supplies the response text; a new one is made on each
     * onCreateView.
     */
    private Util util;
    /**
     * Set in onCreateView; both loaders use it for toasts and preference access, so they must run
     * after onCreateView.
     */
    private Context context;
    /**
     * One view per field of the vehicle record; each shows the field's text, or "-" when the field
     * is empty or JSON null.
     */
    private TextView txtVehNo, txtEngineNo, txtChassisNo,
            txtRegistrationDate, txtVehType, txtVehMake,
            txtVehModel, txtVehMfgYear, txtVehCategory;
    /**
     * layParent holds the details and layNoRecord the not-found message; each loader outcome shows
     * one of them and hides the other.
     */
    private LinearLayout layParent, layNoRecord;
    /**
     * 0 when the intent carries no "vehId" extra; it is passed unchanged to LoadAisDetails.
     */
    private int vehId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A failure while inflating or binding is printed and null is returned, so the fragment
        // shows no view; if the failure comes before the execute call, no load starts.
        try {
            View rootView = inflater.inflate(R.layout.fragment_vehicle_info,
                    container, false);

            // Read here, after the fragment is attached; the loaders depend on this field being
            // set before they run.
            context = getContext();
            util = new Util();
            // The vehicle is the one the certificate screen was opened for.
            vehId = getActivity().getIntent().getIntExtra("vehId", 0);

            layParent = (LinearLayout) rootView.findViewById(R.id.layParent);
            layNoRecord = (LinearLayout) rootView
                    .findViewById(R.id.layNoRecord);
            txtVehNo = (TextView) rootView.findViewById(R.id.txtVehNo);
            txtEngineNo = (TextView) rootView.findViewById(R.id.txtEngineNo);
            txtChassisNo = (TextView) rootView.findViewById(R.id.txtChassisNo);
            txtRegistrationDate = (TextView) rootView
                    .findViewById(R.id.txtRegistrationDate);
            txtVehType = (TextView) rootView.findViewById(R.id.txtVehType);
            txtVehMake = (TextView) rootView.findViewById(R.id.txtVehMake);
            txtVehModel = (TextView) rootView.findViewById(R.id.txtVehModel);
            txtVehMfgYear = (TextView) rootView
                    .findViewById(R.id.txtVehMfgYear);
            txtVehCategory = (TextView) rootView
                    .findViewById(R.id.txtVehCategory);

            // Started only after every view is bound, because onPostExecute writes to them;
            // doInBackground ignores the two null arguments.
            new LoadVehInfo().execute(null, null);

            // Returns before the background call finishes, so the views keep their layout text
            // until onPostExecute fills them.
            return rootView;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fills the views from the text cached under "response" in the "aisInfo" preferences rather
     * than from the network, parsing it exactly as onPostExecute does. It must be called after
     * onCreateView has set context and the views, or the first use of context throws and is only
     * printed.
     */
    public void LoadVehInfo() {
        try {
            SharedPreferences sh = context.getSharedPreferences("aisInfo",
                    LoginMasterActivity.MODE_PRIVATE);
            if (sh != null && !sh.equals("")) {
                // The empty default makes a missing key behave like an empty cached response.
                String res = sh.getString("response", "");
                // Nothing cached: show the no-record panel with a toast and skip parsing.
                if (res == null || res.equals("")) {
                    Toast.makeText(context, "Vehicle info not found!",
                            Toast.LENGTH_SHORT).show();
                    layNoRecord.setVisibility(LinearLayout.VISIBLE);
                    layParent.setVisibility(LinearLayout.GONE);
                    return;
                }
                // The panels are switched before parsing, so a malformed response that throws
                // below leaves the details panel visible with its layout text rather than the
                // no-record panel.
                layNoRecord.setVisibility(LinearLayout.GONE);
                layParent.setVisibility(LinearLayout.VISIBLE);

                // Expected shape, e.g.
                // [{"status":"SUCCESS"},{"data":[{"vehNumber":"AB12","vadEngineNo":"E9"}]}]: index
                // 0 gives the status, index 1 the records.
                JSONArray jsonArray = new JSONArray(res);
                String status = jsonArray.getJSONObject(0).getString("status");

                // Case-sensitive match; any other status, such as "success" or "FAILURE", takes
                // the not-found branch.
                if (status.equals("SUCCESS")) {
                    JSONObject jsonObj = jsonArray.getJSONObject(1);
                    JSONArray data = jsonObj.getJSONArray("data");
                    // Every record writes to the same views, so with several records the last
                    // one's values are what remain shown; an empty data array leaves the views as
                    // laid out.
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject object = data.getJSONObject(i);
                        // getString returns a JSON null as the text "null", so that text and an
                        // empty string both display as "-". A missing key throws instead, which
                        // ends the loop in the catch below: fields already written keep their new
                        // text and the later ones stay unset.
                        if (object.getString("vehNumber") != null
                                && !object.getString("vehNumber").equals("")
                                && !object.getString("vehNumber")
                                .equals("null")) {
                            txtVehNo.setText(""
                                    + object.getString("vehNumber"));
                        } else {
                            txtVehNo.setText("-");
                        }
                        if (object.getString("vadEngineNo") != null
                                && !object.getString("vadEngineNo").equals("")
                                && !object.getString("vadEngineNo").equals(
                                "null")) {
                            txtEngineNo.setText(""
                                    + object.getString("vadEngineNo"));
                        } else {
                            txtEngineNo.setText("-");
                        }
                        if (object.getString("vadChassisNo") != null
                                && !object.getString("vadChassisNo").equals("")
                                && !object.getString("vadChassisNo").equals(
                                "null")) {
                            txtChassisNo.setText(""
                                    + object.getString("vadChassisNo"));
                        } else {
                            txtChassisNo.setText("-");
                        }
                        if (object.getString("vadRegistrationDate") != null
                                && !object.getString("vadRegistrationDate")
                                .equals("")
                                && !object.getString("vadRegistrationDate")
                                .equals("null")) {
                            txtRegistrationDate.setText(""
                                    + object.getString("vadRegistrationDate"));
                        } else {
                            txtRegistrationDate.setText("-");
                        }
                        if (object.getString("vadTypeOfVehicle") != null
                                && !object.getString("vadTypeOfVehicle")
                                .equals("")
                                && !object.getString("vadTypeOfVehicle")
                                .equals("null")) {
                            txtVehType.setText(""
                                    + object.getString("vadTypeOfVehicle"));
                        } else {
                            txtVehType.setText("-");
                        }
                        if (object.getString("vadVehicleMake") != null
                                && !object.getString("vadVehicleMake").equals(
                                "")
                                && !object.getString("vadVehicleMake").equals(
                                "null")) {
                            txtVehMake.setText(""
                                    + object.getString("vadVehicleMake"));
                        } else {
                            txtVehMake.setText("-");
                        }
                        if (object.getString("vadVehicleModel") != null
                                && !object.getString("vadVehicleModel").equals(
                                "")
                                && !object.getString("vadVehicleModel").equals(
                                "null")) {
                            txtVehModel.setText(""
                                    + object.getString("vadVehicleModel"));
                        } else {
                            txtVehModel.setText("-");
                        }
                        // The year is shown as the text received, e.g. "2016", with no conversion
                        // or range check.
                        if (object.getString("vadMfgYear") != null
                                && !object.getString("vadMfgYear").equals("")
                                && !object.getString("vadMfgYear").equals(
                                "null")) {
                            txtVehMfgYear.setText(""
                                    + object.getString("vadMfgYear"));
                        } else {
                            txtVehMfgYear.setText("-");
                        }
                        if (object.getString("vadVehicleCategory") != null
                                && !object.getString("vadVehicleCategory")
                                .equals("")
                                && !object.getString("vadVehicleCategory")
                                .equals("null")) {
                            txtVehCategory.setText(""
                                    + object.getString("vadVehicleCategory"));
                        } else {
                            txtVehCategory.setText("-");
                        }
                    }
                } else {
                    // Reached for any status other than "SUCCESS"; hiding the details panel keeps
                    // layout or earlier text from being shown as if it were current.
                    Toast.makeText(context, "Vehicle info not found!",
                            Toast.LENGTH_SHORT).show();
                    layNoRecord.setVisibility(LinearLayout.VISIBLE);
                    layParent.setVisibility(LinearLayout.GONE);
                    return;
                }
            }
        } catch (Exception e) {
            // JSON and key errors only print a trace; whatever the views received before the
            // failure stays on screen.
            e.printStackTrace();
        }
    }

    /**
     * Fetches the record for vehId on a worker thread and applies it to the views on the main
     * thread. The Boolean result is never read; onPostExecute decides from the response field
     * alone.
     */
    public class LoadVehInfo extends AsyncTask<Void, Void, Boolean> {
        private ProgressDialog pd;
        /**
         * Written by doInBackground and read by onPostExecute, which AsyncTask runs after
         * doInBackground returns; it stays null if the call throws.
         */
        private String response;

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // If LoadAisDetails throws, response keeps its null initial value and false is
                // returned.
                response = util.LoadAisDetails(vehId);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                // Null covers both a thrown call and a null return; an empty string passes this
                // check and instead fails in the JSONArray constructor below, leaving the details
                // panel visible.
                if (response == null) {
                    Toast.makeText(context, "Vehicle info not found!",
                            Toast.LENGTH_SHORT).show();
                    layNoRecord.setVisibility(LinearLayout.VISIBLE);
                    layParent.setVisibility(LinearLayout.GONE);
                    return;
                }
                // Same order as the preference path: the details panel is shown before parsing, so
                // a parse failure leaves it visible.
                layNoRecord.setVisibility(LinearLayout.GONE);
                layParent.setVisibility(LinearLayout.VISIBLE);

                // Same two-element layout as the cached response: status at index 0, records under
                // "data" at index 1.
                JSONArray jsonArray = new JSONArray(response);
                String status = jsonArray.getJSONObject(0).getString("status");

                if (status.equals("SUCCESS")) {
                    JSONObject jsonObj = jsonArray.getJSONObject(1);
                    JSONArray data = jsonObj.getJSONArray("data");
                    // With several records the last one's values stay on screen.
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject object = data.getJSONObject(i);
                        // The text "null" or an empty value becomes "-"; a missing key throws and
                        // stops the update at that field.
                        if (object.getString("vehNumber") != null
                                && !object.getString("vehNumber").equals("")
                                && !object.getString("vehNumber").equals("null")) {
                            txtVehNo.setText(""
                                    + object.getString("vehNumber"));
                        } else {
                            txtVehNo.setText("-");
                        }
                        if (object.getString("vadEngineNo") != null
                                && !object.getString("vadEngineNo").equals("")
                                && !object.getString("vadEngineNo").equals(
                                "null")) {
                            txtEngineNo.setText(""
                                    + object.getString("vadEngineNo"));
                        } else {
                            txtEngineNo.setText("-");
                        }
                        if (object.getString("vadChassisNo") != null
                                && !object.getString("vadChassisNo").equals("")
                                && !object.getString("vadChassisNo").equals(
                                "null")) {
                            txtChassisNo.setText(""
                                    + object.getString("vadChassisNo"));
                        } else {
                            txtChassisNo.setText("-");
                        }
                        if (object.getString("vadRegistrationDate") != null
                                && !object.getString("vadRegistrationDate")
                                .equals("")
                                && !object.getString("vadRegistrationDate")
                                .equals("null")) {
                            txtRegistrationDate.setText(""
                                    + object.getString("vadRegistrationDate"));
                        } else {
                            txtRegistrationDate.setText("-");
                        }
                        if (object.getString("vadTypeOfVehicle") != null
                                && !object.getString("vadTypeOfVehicle")
                                .equals("")
                                && !object.getString("vadTypeOfVehicle")
                                .equals("null")) {
                            txtVehType.setText(""
                                    + object.getString("vadTypeOfVehicle"));
                        } else {
                            txtVehType.setText("-");
                        }
                        if (object.getString("vadVehicleMake") != null
                                && !object.getString("vadVehicleMake").equals("")
                                && !object.getString("vadVehicleMake").equals(
                                "null")) {
                            txtVehMake.setText(""
                                    + object.getString("vadVehicleMake"));
                        } else {
                            txtVehMake.setText("-");
                        }
                        if (object.getString("vadVehicleModel") != null
                                && !object.getString("vadVehicleModel").equals(
                                "")
                                && !object.getString("vadVehicleModel").equals(
                                "null")) {
                            txtVehModel.setText(""
                                    + object.getString("vadVehicleModel"));
                        } else {
                            txtVehModel.setText("-");
                        }
                        if (object.getString("vadMfgYear") != null
                                && !object.getString("vadMfgYear").equals("")
                                && !object.getString("vadMfgYear").equals(
                                "null")) {
                            txtVehMfgYear.setText(""
                                    + object.getString("vadMfgYear"));
                        } else {
                            txtVehMfgYear.setText("-");
                        }
                        if (object.getString("vadVehicleCategory") != null
                                && !object.getString("vadVehicleCategory")
                                .equals("")
                                && !object.getString("vadVehicleCategory")
                                .equals("null")) {
                            txtVehCategory.setText(""
                                    + object.getString("vadVehicleCategory"));
                        } else {
                            txtVehCategory.setText("-");
                        }
                    }
                } else {
                    // Any status other than "SUCCESS" swaps to the no-record panel.
                    Toast.makeText(context, "Vehicle info not found!",
                            Toast.LENGTH_SHORT).show();
                    layNoRecord.setVisibility(LinearLayout.VISIBLE);
                    layParent.setVisibility(LinearLayout.GONE);
                    return;
                }
            } catch (Exception e) {
                // Errors are only printed; fields set before the failure keep their values.
                e.printStackTrace();
            }
        }
    }
}
