/*
 * Shows the owner and dealer details of one vehicle. onCreateView inflates the layout, looks up
 * its text views and then starts a LoadOwnerInfo task. The task fetches a JSON response for vehId
 * off the UI thread and copies the row fields into those views. The context, util, vehId and view
 * fields are shared with the task, so they must all be assigned before execute is called, which
 * the order in onCreateView keeps.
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

public class OwnerInfoFragment extends Fragment {

    private TextView txtOwnerName, txtOwnerAddress, txtOwnerMobileNo, txtOwnerMobileNo2, txtOwnerMobileNo3,
            txtOwnerAadhar, txtOwnerPan, txtDealerName, txtDealerAddress;
    /**
     * These two layouts are alternates: every outcome in onPostExecute makes one VISIBLE and the
     * other GONE.
     */
    private LinearLayout layParent, layNoRecord;
    private Context context;
    private Util util;
    /**
     * Falls back to 0 when the launching intent has no vehId extra, and that 0 is still passed to
     * the request.
     */
    private int vehId;

    public OwnerInfoFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any exception while building the view is printed and null is returned, so the fragment
        // shows no view, and no load starts if the failure came before execute.
        try {
            View view = inflater.inflate(R.layout.fragment_owner_info, container, false);
            context = getContext();
            util = new Util();
            // The vehicle is the one the certificate screen was opened for.
            vehId = getActivity().getIntent().getIntExtra("vehId", 0);


            layParent = (LinearLayout) view.findViewById(R.id.layParent);
            layNoRecord = (LinearLayout) view.findViewById(R.id.layNoRecord);

            txtOwnerName = (TextView) view.findViewById(R.id.txtOwnerName);
            txtOwnerAddress = (TextView) view.findViewById(R.id.txtOwnerAddress);
            txtOwnerMobileNo = (TextView) view.findViewById(R.id.txtOwnerMobileNo);
            txtOwnerMobileNo2 = (TextView) view.findViewById(R.id.txtOwnerMobileNo2);
            txtOwnerMobileNo3 = (TextView) view.findViewById(R.id.txtOwnerMobileNo3);
            txtOwnerAadhar = (TextView) view.findViewById(R.id.txtOwnerAadhar);
            txtOwnerPan = (TextView) view.findViewById(R.id.txtOwnerPan);
            txtDealerName = (TextView) view.findViewById(R.id.txtDealerName);
            txtDealerAddress = (TextView) view.findViewById(R.id.txtDealerAddress);

            // Started last, so every view reference and vehId is already set when the task reads
            // them through the enclosing fragment instance.
            new LoadOwnerInfo().execute(null, null);

            return view;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * doInBackground runs on a worker thread and onPostExecute on the UI thread, so all view
     * updates happen in onPostExecute.
     */
    public class LoadOwnerInfo extends AsyncTask<Void, Void, Boolean> {
        private ProgressDialog pd;
        private String response;

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // If this throws, response stays null and onPostExecute shows the no-record layout
                // just as for an empty result, because it branches on response rather than on the
                // returned flag.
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
                    Toast.makeText(context, "Owner Info not found!", Toast.LENGTH_SHORT).show();
                    layNoRecord.setVisibility(View.VISIBLE);
                    layParent.setVisibility(View.GONE);
                } else {
                    layNoRecord.setVisibility(View.GONE);
                    layParent.setVisibility(View.VISIBLE);

                    // The response is expected to have element 0 holding status and element 1
                    // holding a data array, e.g.
                    // [{"status":"SUCCESS"},{"data":[{"vadOwnerName":"A"}]}]; any other status
                    // shows the no-record layout and returns.
                    JSONArray mainArray = new JSONArray(response);
                    JSONObject mainObj = null;
                    if (mainArray.getJSONObject(0).getString("status").equals("SUCCESS")) {
                        mainObj = mainArray.getJSONObject(1);
                    } else {
                        Toast.makeText(context, "Owner Info not found!", Toast.LENGTH_SHORT).show();
                        layNoRecord.setVisibility(View.VISIBLE);
                        layParent.setVisibility(View.GONE);
                        return;
                    }
                    JSONArray data = mainObj.getJSONArray("data");
                    // Every row writes to the same views, so with several rows the last row's
                    // values remain. With an empty array the layout's own texts stay while
                    // layParent is visible.
                    for (int i = 0; i < data.length(); ++i) {
                        final JSONObject row = data.getJSONObject(i);

                        // org.json returns a JSON null as the text "null", so that value and an
                        // empty string both show "-". A missing key makes getString throw, which
                        // jumps to the catch and leaves this view and all later ones unchanged.
                        if (row.getString("vadOwnerName") != null && !row.getString("vadOwnerName").equals("") && !row.getString("vadOwnerName").equals("null")) {
                            txtOwnerName.setText("" + row.getString("vadOwnerName"));
                        } else {
                            txtOwnerName.setText("-");
                        }


                        if (row.getString("vadOwnerAddress") != null && !row.getString("vadOwnerAddress").equals("") && !row.getString("vadOwnerAddress").equals("null")) {
                            txtOwnerAddress.setText("" + row.getString("vadOwnerAddress"));
                        } else {
                            txtOwnerAddress.setText("-");
                        }

                        if (row.getString("vadOwnerMobileNo") != null && !row.getString("vadOwnerMobileNo").equals("") && !row.getString("vadOwnerMobileNo").equals("null")) {
                            txtOwnerMobileNo.setText("" + row.getString("vadOwnerMobileNo"));
                        } else {
                            txtOwnerMobileNo.setText("-");
                        }

                        if (row.getString("vadOwnerMobileNo2") != null && !row.getString("vadOwnerMobileNo2").equals("") && !row.getString("vadOwnerMobileNo2").equals("null")) {
                            txtOwnerMobileNo2.setText("" + row.getString("vadOwnerMobileNo2"));
                        } else {
                            txtOwnerMobileNo2.setText("-");
                        }

                        if (row.getString("vadOwnerMobileNo3") != null && !row.getString("vadOwnerMobileNo3").equals("") && !row.getString("vadOwnerMobileNo3").equals("null")) {
                            txtOwnerMobileNo3.setText("" + row.getString("vadOwnerMobileNo3"));
                        } else {
                            txtOwnerMobileNo3.setText("-");
                        }

                        if (row.getString("vadOwnerAadhar") != null && !row.getString("vadOwnerAadhar").equals("") && !row.getString("vadOwnerAadhar").equals("null")) {
                            txtOwnerAadhar.setText("" + row.getString("vadOwnerAadhar"));
                        } else {
                            txtOwnerAadhar.setText("-");
                        }

                        if (row.getString("vadOwnerPan") != null && !row.getString("vadOwnerPan").equals("") && !row.getString("vadOwnerPan").equals("null")) {
                            txtOwnerPan.setText("" + row.getString("vadOwnerPan"));
                        } else {
                            txtOwnerPan.setText("-");
                        }

                        if (row.getString("vadDealerName") != null && !row.getString("vadDealerName").equals("") && !row.getString("vadDealerName").equals("null")) {
                            txtDealerName.setText("" + row.getString("vadDealerName"));
                        } else {
                            txtDealerName.setText("-");
                        }

                        if (row.getString("vadDealerAddress") != null && !row.getString("vadDealerAddress").equals("") && !row.getString("vadDealerAddress").equals("null")) {
                            txtDealerAddress.setText("" + row.getString("vadDealerAddress"));
                        } else {
                            txtDealerAddress.setText("-");
                        }

                    }
                }
            } catch (Exception e) {
                // Malformed JSON or a missing key ends here with only a stack trace, and the
                // visibility already set above is kept.
                e.printStackTrace();
            }
        }
    }
}
