/*
 * Checks how GcmIntentService turns pushes into notifications. Message pushes get their title,
 * text, subtext and priority from their extras, plus a tap intent to LoginMasterActivity that
 * carries the target activity, module and params. A PASSWORD_CHANGE push empties the saved sign-in
 * params, and send-error and deleted-messages pushes share one fixed notification id. push()
 * routes each intent through the broadcast receiver, then runs the started service by hand so that
 * its notification exists when push() returns.
 */
package com.prirovik.tracker_android_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

public class GcmIntentServiceTest extends AppTest {

    /**
     * Records every notification posted during the test, so the test can read them back by index
     * or by id.
     */
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));

    /** Delivers the push as GCM would: to the receiver, which starts the service with it. */
    private void push(Intent push) {
        context.sendOrderedBroadcast(push.setAction("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(context.getPackageName()), null);
        // The broadcast is delivered on the main looper, so idle() must run the receiver before
        // the service it started can be read.
        idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // onHandleIntent is called directly on the same thread with the intent that the receiver
        // started, so the notification is posted synchronously.
        Robolectric.buildIntentService(GcmIntentService.class).create().get().onHandleIntent(started);
    }

    @Test
    public void messagesBecomeNotificationsThatOpenSignInWithTheirOwnExtras() throws Exception {
        push(new Intent().putExtra("message", "Vehicle MH12AB1001 overspeeding").putExtra("subText", "Alert")
                .putExtra("contentInfo", "Overspeed").putExtra("priority", "MAX").putExtra("module", "ALERTS")
                .putExtra("activity", "AdminHomePageActivity").putExtra("moduleParams", "vehId=0"));
        Notification notification = notifications.getAllNotifications().get(0);
        // The contentInfo extra becomes the title and the message extra becomes the text.
        assertEquals("Overspeed", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Vehicle MH12AB1001 overspeeding", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Alert", notification.extras.getString(Notification.EXTRA_SUB_TEXT));
        assertEquals(NotificationCompat.PRIORITY_MAX, notification.priority);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LoginMasterActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("AdminHomePageActivity", tap.getStringExtra("activity"));
        assertEquals("ALERTS", tap.getStringExtra("module"));
        // The moduleParams extra reaches the tap intent under the key module_params.
        assertEquals("vehId=0", tap.getStringExtra("module_params"));

        Thread.sleep(2); // a notification's id is the millisecond it is posted in
        push(new Intent().putExtra("message", "Trip started").putExtra("activity", "Ais140HomePageActivity"));
        // Both notifications stay posted because their ids differ, and the loop checks that each
        // one keeps its own tap intent.
        assertEquals(2, notifications.size());
        for (Notification posted : notifications.getAllNotifications()) {
            boolean second = posted.extras.getString(Notification.EXTRA_TEXT).equals("Trip started");
            assertEquals(second ? "Ais140HomePageActivity" : "AdminHomePageActivity",
                    shadowOf(posted.contentIntent).getSavedIntent().getStringExtra("activity"));
        }
    }

    @Test
    public void passwordChangeAndErrorTypes() {
        // Saves params "1:1:1:10" first, so the password-change push has something to empty.
        signIn("1:1:1:10", null, "");
        push(new Intent().putExtra("message", "Password changed").putExtra("module", "PASSWORD_CHANGE").putExtra("priority", "LOW"));
        // Expects "" rather than null: the key remains but its value is emptied.
        assertEquals("", context.getSharedPreferences("user", Context.MODE_PRIVATE).getString("params", null));
        assertEquals(NotificationCompat.PRIORITY_LOW, notifications.getAllNotifications().get(0).priority);

        push(new Intent().putExtra("message_type", "send_error").putExtra("error", "SERVICE_NOT_AVAILABLE"));
        Notification notice = notifications.getNotification(GcmIntentService.NOTIFICATION_ID);
        String text = notice.extras.getString(Notification.EXTRA_TEXT);
        // The text embeds the whole extras Bundle's toString, so only its prefix and the error
        // entry are checked.
        assertTrue(text, text.startsWith("Send error: Bundle[") && text.contains("error=SERVICE_NOT_AVAILABLE"));
        push(new Intent().putExtra("message_type", "deleted_messages").putExtra("total_deleted", "3"));
        notice = notifications.getNotification(GcmIntentService.NOTIFICATION_ID);
        assertTrue(notice.extras.getString(Notification.EXTRA_TEXT).startsWith("Deleted messages on server: "));
        // Both error notices use NOTIFICATION_ID, so the deleted-messages notice replaced the
        // send-error one; the two notifications are the password notice and that single error
        // notice.
        assertEquals(2, notifications.size());
        assertEquals(LoginMasterActivity.class.getName(),
                shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
