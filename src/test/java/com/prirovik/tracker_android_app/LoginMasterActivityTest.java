/*
 * Checks LoginMasterActivity's sign-in paths. An empty user name is refused locally with a toast.
 * A password sign-in saves colon-separated params and a JSON user record in the "user" preferences
 * and opens AdminHomePageActivity, while a token sign-in saves "TOKEN:<token>" and opens
 * Ais140HomePageActivity. A refused sign-in shows the server's message and stays on the form, and
 * saved params skip the form entirely. submitForm starts the served data and the activity, then
 * submit fills the form and clicks.
 */
package com.prirovik.tracker_android_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginMasterActivityTest extends AppTest {

    /** Fills the form and presses the token button when a token is given, else the login button. */
    private static LoginMasterActivity submit(LoginMasterActivity activity, String user, String password, String token) {
        ((EditText) activity.findViewById(R.id.txtUserName)).setText(user);
        ((EditText) activity.findViewById(R.id.txtPassword)).setText(password);
        ((EditText) activity.findViewById(R.id.txtToken)).setText(token);
        // Any non-empty token picks the token button, even if a user and password are filled in
        // too.
        activity.findViewById(token.isEmpty() ? R.id.btnLogin : R.id.btnTokenLogin).performClick();
        // Runs queued main-looper work so that the reply is handled before the caller checks
        // toasts and started activities.
        idle();
        return activity;
    }

    private LoginMasterActivity submitForm(String user, String password, String token) throws Exception {
        serve();
        return submit(start(LoginMasterActivity.class), user, password, token);
    }

    private SharedPreferences user() {
        return context.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    @Test
    public void emptyUserNameGivesMessageAndSendsNothing() throws Exception {
        LoginMasterActivity activity = submitForm("", "secret", "");
        assertEquals("Please enter user name and password", ShadowToast.getTextOfLatestToast());
        // The empty name stops the sign-in before any request reaches the server.
        assertTrue(server.requests.isEmpty());
        assertNull(nextStarted(activity));
    }

    @Test
    public void passwordSignInSavesParamsAndOpensDashboard() throws Exception {
        LoginMasterActivity activity = submitForm("admin", "secret", "");
        assertEquals(AdminHomePageActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertEquals("1:1:1:10", user().getString("params", null));
        // The paramasJson key holds the JSON user record, here with usrId 10.
        assertTrue(user().getString("paramasJson", "").contains("\"usrId\":10"));
        assertEquals("1.0", LoginMasterActivity.versionName);
        // The login screen finishes itself after handing over to the dashboard.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tokenSignInOpensAis140Home() throws Exception {
        LoginMasterActivity activity = submitForm("", "", "tok-0");
        assertEquals(Ais140HomePageActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertEquals("TOKEN:tok-0", user().getString("params", null));
        assertTrue(user().getString("paramasJson", "").contains("\"usrId\":30"));
    }

    @Test
    public void refusedSignInShowsServerMessageAndStays() throws Exception {
        LoginMasterActivity activity = submitForm("admin", "wrong", "");
        assertEquals("Invalid user name or password", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(activity));
        assertFalse(activity.isFinishing());
        // The default "" comes back, so a refused sign-in saves no params.
        assertEquals("", user().getString("params", ""));

        // The same activity is reused: the non-empty token now routes to the token button, and the
        // unknown token gets its own message.
        submit(activity, "admin", "wrong", "unknown");
        assertEquals("Invalid token", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(activity));
    }

    @Test
    public void savedParamsSkipTheForm() {
        // The format of the saved params decides the target: a TOKEN: prefix opens
        // Ais140HomePageActivity, and colon-separated numbers open AdminHomePageActivity.
        signIn("TOKEN:tok-0", null, "");
        LoginMasterActivity activity = start(LoginMasterActivity.class);
        assertEquals(Ais140HomePageActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        signIn("1:1:1:10", null, "");
        activity = start(LoginMasterActivity.class);
        assertEquals(AdminHomePageActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }
}
