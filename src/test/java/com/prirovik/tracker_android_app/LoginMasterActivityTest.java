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

    private LoginMasterActivity fill(int field, String text) throws Exception {
        serve();
        LoginMasterActivity activity = start(LoginMasterActivity.class);
        ((EditText) activity.findViewById(field)).setText(text);
        return activity;
    }

    private SharedPreferences user() {
        return context.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    @Test
    public void emptyUserNameGivesMessageAndSendsNothing() throws Exception {
        LoginMasterActivity activity = fill(R.id.txtPassword, "secret");
        activity.findViewById(R.id.btnLogin).performClick();
        idle();
        assertEquals("Please enter user name and password", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests.isEmpty());
        assertNull(nextStarted(activity));
    }

    @Test
    public void passwordSignInSavesParamsAndOpensDashboard() throws Exception {
        LoginMasterActivity activity = fill(R.id.txtUserName, "admin");
        ((EditText) activity.findViewById(R.id.txtPassword)).setText("secret");
        activity.findViewById(R.id.btnLogin).performClick();
        idle();
        assertEquals(AdminHomePageActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertEquals("1:1:1:10", user().getString("params", null));
        assertTrue(user().getString("paramasJson", "").contains("\"usrId\":10"));
        assertEquals("1.0", LoginMasterActivity.versionName);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tokenSignInOpensAis140Home() throws Exception {
        LoginMasterActivity activity = fill(R.id.txtToken, "tok-0");
        activity.findViewById(R.id.btnTokenLogin).performClick();
        idle();
        assertEquals(Ais140HomePageActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertEquals("TOKEN:tok-0", user().getString("params", null));
        assertTrue(user().getString("paramasJson", "").contains("\"usrId\":30"));
    }

    @Test
    public void refusedSignInShowsServerMessageAndStays() throws Exception {
        LoginMasterActivity activity = fill(R.id.txtUserName, "admin");
        ((EditText) activity.findViewById(R.id.txtPassword)).setText("wrong");
        activity.findViewById(R.id.btnLogin).performClick();
        idle();
        assertEquals("Invalid user name or password", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(activity));
        assertFalse(activity.isFinishing());
        assertEquals("", user().getString("params", ""));

        ((EditText) activity.findViewById(R.id.txtToken)).setText("unknown");
        activity.findViewById(R.id.btnTokenLogin).performClick();
        idle();
        assertEquals("Invalid token", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(activity));
    }

    @Test
    public void savedParamsSkipTheForm() {
        signIn("TOKEN:tok-0", null, "");
        LoginMasterActivity activity = start(LoginMasterActivity.class);
        assertEquals(Ais140HomePageActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        signIn("1:1:1:10", null, "");
        activity = start(LoginMasterActivity.class);
        assertEquals(AdminHomePageActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }
}
