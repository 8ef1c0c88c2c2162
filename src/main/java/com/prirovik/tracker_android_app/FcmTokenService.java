/*
 * Stores each push token that Firebase issues; a refreshed token overwrites the earlier one, so
 * the preferences only ever hold the latest.
 */
package com.prirovik.tracker_android_app;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessagingService;

/**
 * Keeps the push token that Firebase hands the app under "FCM_TOKEN" in the "FCM_DETAILS"
 * preferences, where both home screens read it to register it with the server.
 */
public class FcmTokenService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String token) {
        // commit() writes synchronously, so the token is saved before onNewToken returns.
        getSharedPreferences("FCM_DETAILS", Context.MODE_PRIVATE).edit().putString("FCM_TOKEN", token).commit();
    }
}
