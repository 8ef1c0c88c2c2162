/*
 * Signs a user in once and then skips itself. When saved params exist, onCreate opens a home
 * screen at once; otherwise it shows the form, and each button starts a Login task. Login
 * authenticates through Util on a background thread. onPostExecute turns the JSON reply into the
 * params string, saves it, and calls openHome. openHome picks the screen from the params' "TOKEN"
 * prefix and finishes this activity.
 */
package com.prirovik.tracker_android_app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.prirovik.tracker_android_app.util.Util;

import org.json.JSONObject;

/**
 * Sign-in screen: a user name and password open the admin dashboard, a token opens the AIS140
 * home. The sign-in is saved as "params", which the home screens split, and the response as
 * "paramasJson".
 */
public class LoginMasterActivity extends AppCompatActivity {
    /**
     * Static, so they keep the package's version after this screen has been created. If the lookup
     * fails they keep whatever they held before.
     */
    public static String versionName;
    public static int versionNumber;

    private EditText txtUserName, txtPassword, txtToken;
    private Util util;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        util = new Util();
        // A failed version lookup is only logged, and sign-in carries on.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = info.versionName;
            versionNumber = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Logout and a password change blank the saved params, which brings the form back.
        String params = getSharedPreferences("user", MODE_PRIVATE).getString("params", "");
        // Any non-empty value counts as signed in. The layout is then never inflated, so the
        // EditText fields stay null.
        if (!params.equals("")) {
            openHome(params);
            return;
        }

        setContentView(R.layout.activity_login_master);
        txtUserName = (EditText) findViewById(R.id.txtUserName);
        txtPassword = (EditText) findViewById(R.id.txtPassword);
        txtToken = (EditText) findViewById(R.id.txtToken);

        findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userName = txtUserName.getText().toString().trim();
                // The user name is trimmed but the password is used exactly as typed, so spaces
                // around it stay part of it.
                String password = txtPassword.getText().toString();
                if (userName.equals("") || password.equals("")) {
                    Toast.makeText(context, "Please enter user name and password", Toast.LENGTH_LONG).show();
                } else {
                    // Two arguments select the user-name path in doInBackground.
                    new Login().execute(userName, password);
                }
            }
        });

        findViewById(R.id.btnTokenLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String token = txtToken.getText().toString().trim();
                if (token.equals("")) {
                    Toast.makeText(context, "Please enter the token", Toast.LENGTH_LONG).show();
                } else {
                    // A single argument selects the token path.
                    new Login().execute(token);
                }
            }
        });
    }

    private void openHome(String params) {
        // Only token sign-ins save a value starting with "TOKEN". The orgId:depId:usrType:usrId
        // form never does, so it always opens the admin dashboard.
        if (params.startsWith("TOKEN")) {
            startActivity(new Intent(context, Ais140HomePageActivity.class));
        } else {
            startActivity(new Intent(context, AdminHomePageActivity.class));
        }
        // Finishing takes this screen off the back stack, so Back from the home screen does not
        // return here.
        finish();
    }

    /**
     * Signs in with a user name and password (two params) or with a token (one param).
     */
    public class Login extends AsyncTask<String, String, String> {
        private ProgressDialog progressDialog;
        /**
         * Kept from doInBackground so onPostExecute can tell which kind of sign-in produced the
         * reply.
         */
        private String[] credentials;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setTitle("loading...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // The spinner cannot be dismissed by Back or by an outside touch, so it stays up until
            // onPostExecute.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            credentials = params;
            try {
                if (params.length == 2) {
                    return util.authenticateUser(params[0], params[1]);
                }
                return util.authenticateToken(params[0]);
            } catch (Exception e) {
                e.printStackTrace();
                // A null reply makes the JSONObject constructor in onPostExecute throw, which ends
                // in the generic toast.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            try {
                // A failure to dismiss is only logged, so it never stops the reply from being
                // handled.
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                JSONObject json = new JSONObject(response);
                // Only a status of exactly "failure" is rejected, with the server's message. Any
                // other status carries on as a success, and a missing status throws into the
                // generic toast.
                if (json.getString("status").equals("failure")) {
                    Toast.makeText(context, json.getString("message"), Toast.LENGTH_LONG).show();
                    return;
                }
                String params;
                if (credentials.length == 2) {
                    // Example: orgId 1, depId 2, usrType 3, usrId 11 gives "1:2:3:11". A missing
                    // or non-integer field throws, and nothing is saved.
                    params = json.getInt("orgId") + ":" + json.getInt("depId") + ":"
                            + json.getInt("usrType") + ":" + json.getInt("usrId");
                } else {
                    // Built from the token the user typed, not from the reply, for example
                    // "TOKEN:tok-0".
                    params = "TOKEN:" + credentials[0];
                }
                // Both values are committed before openHome, so the home screen started next can
                // read them.
                getSharedPreferences("user", MODE_PRIVATE).edit().putString("params", params)
                        .putString("paramasJson", response).commit();
                openHome(params);
            } catch (Exception e) {
                // Reached for a null reply, malformed JSON or a missing field; nothing is saved in
                // any of these cases.
                Toast.makeText(context, "Unable to sign in. Please try again.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
