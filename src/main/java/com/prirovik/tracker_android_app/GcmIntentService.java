/*
 * Handles intents that carry GCM messages, and intents with no extras produce no notification.
 * Send errors and deleted-message notices become a notification with a fixed title. A regular
 * message becomes a notification built from its extras; when its module is PASSWORD_CHANGE, the
 * stored "params" login value is blanked first. Each path ends by passing the intent to
 * GcmBroadcastReceiver.completeWakefulIntent.
 */
package com.prirovik.tracker_android_app;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Date;

public class GcmIntentService extends IntentService {
    /**
     * Id for the error notices, so each new notice replaces the one shown; message notifications
     * use time-based ids instead.
     */
    public static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;
    static final String TAG = "GCMDemo";

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);
        if (!extras.isEmpty()) {
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                sendNotification("Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                sendNotification("Deleted messages on server: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // Calling equalsIgnoreCase on the constant accepts a missing module and any letter
                // case.
                if("PASSWORD_CHANGE".equalsIgnoreCase(extras.getString("module"))){
                    SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
                    // The notification is still shown after the value is blanked.
                    sp.edit().putString("params", "").commit();
                }
                sendNotificationWithBundle(extras);
            }
        }
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * contentInfo serves as both the title and the content info, and message as the text, the
     * ticker and the expanded text.
     */
    private void sendNotificationWithBundle(Bundle extras) {
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // A missing or unrecognised "priority" leaves it at PRIORITY_DEFAULT.
        int priority = NotificationCompat.PRIORITY_DEFAULT;
        String message = extras.getString("message");
        String subText = extras.getString("subText");
        String contentInfo = extras.getString("contentInfo");
        String module = extras.getString("module");
        String activity = extras.getString("activity");
        String module_params = extras.getString("moduleParams");
        try {
            String temp = extras.getString("priority");
            // Matching is case-sensitive, so "high" leaves the default priority.
            if (temp.equals("MAX")) {
                priority = NotificationCompat.PRIORITY_MAX;
            } else if (temp.equals("HIGH")) {
                priority = NotificationCompat.PRIORITY_HIGH;
            } else if (temp.equals("DEFAULT")) {
                priority = NotificationCompat.PRIORITY_DEFAULT;
            } else if (temp.equals("LOW")) {
                priority = NotificationCompat.PRIORITY_LOW;
            } else if (temp.equals("MIN")) {
                priority = NotificationCompat.PRIORITY_MIN;
            }
        }catch (Exception e){

        }

        // Tapping the notification opens LoginMasterActivity, carrying the activity, module and module
        // params from the message. A request code of its own keeps each notification's extras.
        Intent i = new Intent(this,LoginMasterActivity.class);
        i.putExtra("activity",activity);
        i.putExtra("module",module);
        i.putExtra("module_params",module_params);
        // Casting the millisecond time to int keeps only its low 32 bits, which may be negative
        // and still work as a request code.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) new Date().getTime(), i, 0);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(message);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setContentTitle(contentInfo).setStyle(bigTextStyle)
                .setContentText(message).setSound(soundUri)
                .setTicker(message).setSubText(subText).setContentInfo(contentInfo).setPriority(priority);
        // Lollipop and later get a separate small icon and a fully opaque ARGB accent colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setSmallIcon(R.drawable.notifications_lolipop);
            mBuilder.setColor(0xFFF50E89);
        } else {
            mBuilder.setSmallIcon(R.drawable.notifications);
        }

        mBuilder.setContentIntent(pendingIntent);
        Notification notification = mBuilder.build();
        // A second time read gives each notification its own id, so messages stack instead of
        // replacing each other; two in the same millisecond would share an id.
        int notifyId = (int) new Date().getTime();
        mNotificationManager.notify(notifyId, notification);

    }

    /**
     * Shows msg under a fixed title; tapping it opens LoginMasterActivity with no extras.
     */
    private void sendNotification(String msg) {
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        // Request code 0 with the same intent and no flags lets every such notice reuse one
        // PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, LoginMasterActivity.class), 0);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                this).setSmallIcon(R.drawable.etechtracker_logo)
                .setContentTitle("eTechSchool Notification")
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setContentText(msg).setSound(soundUri);

        mBuilder.setContentIntent(contentIntent);
        // The fixed NOTIFICATION_ID makes a newer error notice replace the one already shown.
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }
}
