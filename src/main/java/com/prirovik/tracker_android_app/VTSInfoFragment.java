/*
 * Shows the tracking-device and invoice details of one vehicle. onCreateView inflates the layout,
 * looks up twelve text views and starts LoadVtsInfo. That task makes the same
 * util.LoadAisDetails(vehId) call that OwnerInfoFragment makes, then reads a different set of keys
 * from the returned rows. The fragment fields are shared with the task and must be set before
 * execute is called. The outcome shows either layParent with the values or layNoRecord.
 */
package com.prirovik.tracker_android_app;

import android.app.ProgressDialog;
import android.content.Context;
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

public class VTSInfoFragment extends Fragment {

    private TextView txtVtsServiceProvider, txtVtsModel, txtVtsImei, txtVtsIccidNo, txtVtsUidNo, txtVtsTacNo, txtVtsFitmentDate
            , txtPlace, txtRemark, txtInvoiceGeneratedDate, txtInvoiceNumber, txtFinalTaxInvoiceAmount;
    /**
     * Toggled as a pair: each branch of onPostExecute sets one to VISIBLE and the other to GONE.
     */
    private LinearLayout layParent, layNoRecord;

    private Context context;
    private Util util;
    /**
     * Read from the activity intent with a default of 0, so a missing extra still sends a request
     * for id 0.
     */
    private int vehId;

    public VTSInfoFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any failure while inflating or looking up views is printed and null is returned, which
        // leaves the fragment without a view.
        try {
            View view = inflater.inflate(R.layout.fragment_vts_info, container, false);
            context = getContext();
            util = new Util();
            // The vehicle is the one the certificate screen was opened for.
            vehId = getActivity().getIntent().getIntExtra("vehId", 0);

            layParent = (LinearLayout) view.findViewById(R.id.layParent);
            layNoRecord = (LinearLayout) view.findViewById(R.id.layNoRecord);

            txtVtsServiceProvider = (TextView) view.findViewById(R.id.txtVtsServiceProvider);
            txtVtsModel = (TextView) view.findViewById(R.id.txtVtsModel);
            txtVtsImei = (TextView) view.findViewById(R.id.txtVtsImei);
            txtVtsIccidNo = (TextView) view.findViewById(R.id.txtVtsIccidNo);
            txtVtsUidNo = (TextView) view.findViewById(R.id.txtVtsUidNo);
            txtVtsTacNo = (TextView) view.findViewById(R.id.txtVtsTacNo);
            txtVtsFitmentDate = (TextView) view.findViewById(R.id.txtVtsFitmentDate);
            txtPlace = (TextView) view.findViewById(R.id.txtPlace);
            txtRemark = (TextView) view.findViewById(R.id.txtRemark);
            txtInvoiceGeneratedDate = (TextView) view.findViewById(R.id.txtInvoiceGeneratedDate);
            txtInvoiceNumber = (TextView) view.findViewById(R.id.txtInvoiceNumber);
            txtFinalTaxInvoiceAmount = (TextView) view.findViewById(R.id.txtFinalTaxInvoiceAmount);

            // Runs only after every view and vehId has been assigned, because onPostExecute uses
            // those fields directly.
            new LoadVtsInfo().execute(null, null);

            return view;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * AsyncTask runs doInBackground off the UI thread and onPostExecute on it, so views are
     * touched only in onPostExecute.
     */
    public class LoadVtsInfo extends AsyncTask<Void, Void, Boolean> {
        private ProgressDialog pd;
        private String response;

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // An exception here leaves response null. onPostExecute checks response and not
                // the returned Boolean, so a failed call and a null result both show "VTS info not
                // found!".
                response = util.LoadAisDetails(vehId);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                if (response == null) {
                    Toast.makeText(context, "VTS info not found!", Toast.LENGTH_SHORT).show();
                    layNoRecord.setVisibility(View.VISIBLE);
                    layParent.setVisibility(View.GONE);
                } else {
                    layNoRecord.setVisibility(View.GONE);
                    layParent.setVisibility(View.VISIBLE);

                    // Parsing is done on the UI thread. A response that is not a JSON array throws
                    // and goes straight to the catch, after layParent has already been made
                    // visible.
                    JSONArray mainArray = new JSONArray(response);
                    JSONObject mainObj = null;
                    // Element 0 carries the status and element 1 the data object, e.g.
                    // [{"status":"SUCCESS"},{"data":[{"vadVtsImei":"1"}]}]. Any other status
                    // switches to the no-record layout and returns before any field is set.
                    if (mainArray.getJSONObject(0).getString("status").equals("SUCCESS")) {
                        mainObj = mainArray.getJSONObject(1);
                    } else {
                        Toast.makeText(context, "VTS info not found!", Toast.LENGTH_SHORT).show();
                        layNoRecord.setVisibility(View.VISIBLE);
                        layParent.setVisibility(View.GONE);
                        return;
                    }
                    JSONArray data = mainObj.getJSONArray("data");
                    // Each row overwrites the same twelve views, so only the last row's values are
                    // left on screen. An empty data array leaves the layout's default texts.
                    for (int i = 0; i < data.length(); ++i) {
                        final JSONObject row = data.getJSONObject(i);

                        // A JSON null comes back from org.json as the text "null", so it is
                        // checked for along with the empty string and both display "-". A missing
                        // key throws instead, ending the loop at this field.
                        if (row.getString("vadVtsServiceProvider") != null && !row.getString("vadVtsServiceProvider").equals("") && !row.getString("vadVtsServiceProvider").equals("null")) {
                            txtVtsServiceProvider.setText("" + row.getString("vadVtsServiceProvider"));
                        } else {
                            txtVtsServiceProvider.setText("-");
                        }


                        if (row.getString("vadVtsModel") != null && !row.getString("vadVtsModel").equals("") && !row.getString("vadVtsModel").equals("null")) {
                            txtVtsModel.setText("" + row.getString("vadVtsModel"));
                        } else {
                            txtVtsModel.setText("-");
                        }

                        if (row.getString("vadVtsImei") != null && !row.getString("vadVtsImei").equals("") && !row.getString("vadVtsImei").equals("null")) {
                            txtVtsImei.setText("" + row.getString("vadVtsImei"));
                        } else {
                            txtVtsImei.setText("-");
                        }

                        if (row.getString("vadVtsIccidNo") != null && !row.getString("vadVtsIccidNo").equals("") && !row.getString("vadVtsIccidNo").equals("null")) {
                            txtVtsIccidNo.setText("" + row.getString("vadVtsIccidNo"));
                        } else {
                            txtVtsIccidNo.setText("-");
                        }

                        if (row.getString("vadVtsUidNo") != null && !row.getString("vadVtsUidNo").equals("") && !row.getString("vadVtsUidNo").equals("null")) {
                            txtVtsUidNo.setText("" + row.getString("vadVtsUidNo"));
                        } else {
                            txtVtsUidNo.setText("-");
                        }

                        if (row.getString("vadVtsTacNo") != null && !row.getString("vadVtsTacNo").equals("") && !row.getString("vadVtsTacNo").equals("null")) {
                            txtVtsTacNo.setText("" + row.getString("vadVtsTacNo"));
                        } else {
                            txtVtsTacNo.setText("-");
                        }

                        // The date is displayed exactly as the server sends it, with no parsing or
                        // reformatting.
                        if (row.getString("vadVtsFitmentDate") != null && !row.getString("vadVtsFitmentDate").equals("") && !row.getString("vadVtsFitmentDate").equals("null")) {
                            txtVtsFitmentDate.setText("" + row.getString("vadVtsFitmentDate"));
                        } else {
                            txtVtsFitmentDate.setText("-");
                        }

                        if (row.getString("vadPlace") != null && !row.getString("vadPlace").equals("") && !row.getString("vadPlace").equals("null")) {
                            txtPlace.setText("" + row.getString("vadPlace"));
                        } else {
                            txtPlace.setText("-");
                        }

                        if (row.getString("vadRemark") != null && !row.getString("vadRemark").equals("") && !row.getString("vadRemark").equals("null")) {
                            txtRemark.setText("" + row.getString("vadRemark"));
                        } else {
                            txtRemark.setText("-");
                        }

                        if (row.getString("vadInvoiceGeneratedDate") != null && !row.getString("vadInvoiceGeneratedDate").equals("") && !row.getString("vadInvoiceGeneratedDate").equals("null")) {
                            txtInvoiceGeneratedDate.setText("" + row.getString("vadInvoiceGeneratedDate"));
                        } else {
                            txtInvoiceGeneratedDate.setText("-");
                        }

                        if (row.getString("vadInvoiceNumber") != null && !row.getString("vadInvoiceNumber").equals("") && !row.getString("vadInvoiceNumber").equals("null")) {
                            txtInvoiceNumber.setText("" + row.getString("vadInvoiceNumber"));
                        } else {
                            txtInvoiceNumber.setText("-");
                        }

                        // The amount is shown as received text, with no number parsing or currency
                        // formatting, so "0" displays as "0" and not as "-".
                        if (row.getString("vadFinalTaxInvoiceAmount") != null && !row.getString("vadFinalTaxInvoiceAmount").equals("") && !row.getString("vadFinalTaxInvoiceAmount").equals("null")) {
                            txtFinalTaxInvoiceAmount.setText("" + row.getString("vadFinalTaxInvoiceAmount"));
                        } else {
                            txtFinalTaxInvoiceAmount.setText("-");
                        }
                    }
                }
            } catch (Exception e) {
                // Bad JSON or a missing key lands here. The views already filled keep their values
                // and the rest keep their layout defaults.
                e.printStackTrace();
            }
        }
    }
}
