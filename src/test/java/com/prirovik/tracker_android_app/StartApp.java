/*
 * Runs the app once, end to end, and prints what the user would see. The steps are: start the
 * server, hand over the push token, sign in, build the next screen from the intent the sign-in
 * started, then print every visible text and every open dialog. The server URL is passed through a
 * system property. AsyncTasks run inline so that the sign-in reply is handled before the looper is
 * idled.
 */
package com.prirovik.tracker_android_app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import webservices.WebservicesServer;

/**
 * The start command (see README): starts the webservices stand-in with stubs/sample-data.json,
 * hands FcmTokenService the push token -Dpush.token (as Firebase does on a device), signs in on
 * LoginMasterActivity with -Dlogin.user and -Dlogin.password, or -Dlogin.token, and prints the
 * screen that the sign-in reaches. Not run by mvn test.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        WebservicesServer server = new WebservicesServer("stubs/sample-data.json");
        // start() returns the base URL, which goes into webservices.url before any screen or
        // service is built.
        System.setProperty("webservices.url", server.start());
        // AsyncTasks run at once on the calling thread, so the sign-in request completes inside
        // performClick.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        try {
            Robolectric.buildService(FcmTokenService.class).create().get()
                    .onNewToken(System.getProperty("push.token", "push-token-1"));
            Activity screen = Robolectric.buildActivity(LoginMasterActivity.class).setup().get();
            String token = System.getProperty("login.token", "");
            // A non-empty -Dlogin.token wins; the user and password are then not typed at all.
            if (token.isEmpty()) {
                ((EditText) screen.findViewById(R.id.txtUserName)).setText(System.getProperty("login.user", ""));
                ((EditText) screen.findViewById(R.id.txtPassword)).setText(System.getProperty("login.password", ""));
                screen.findViewById(R.id.btnLogin).performClick();
            } else {
                ((EditText) screen.findViewById(R.id.txtToken)).setText(token);
                screen.findViewById(R.id.btnTokenLogin).performClick();
            }
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(screen).getNextStartedActivity();
            // null means that the sign-in started nothing, for example when it was refused, so the
            // login screen itself is printed.
            if (next != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                // The next screen is built from the started intent itself, so it receives the
                // extras that the sign-in put there.
                screen = Robolectric.buildActivity(type, next).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
            }
            View root = screen.getWindow().getDecorView();
            // A fixed 480 by 6000 pixel layout gives every view a size before printing; the large
            // height leaves room for long screens.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 6000);
            System.out.println("== " + screen.getClass().getSimpleName() + " ==");
            // The latest toast, such as a refused sign-in message, is printed under the screen
            // name.
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("[message] " + ShadowToast.getTextOfLatestToast());
            }
            print(root);
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // getShownDialogs also lists dialogs that have since closed, so only those still
                // showing are printed.
                if (dialog.isShowing()) {
                    System.out.println("[dialog]");
                    print(dialog.getWindow().getDecorView());
                }
            }
        } finally {
            // The server stops even when an earlier step throws.
            server.stop();
        }
    }

    private static void print(View view) {
        // A view that is not VISIBLE skips its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Every TextView with text is printed, including buttons and edit fields, since they
        // extend TextView.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
