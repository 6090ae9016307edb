/*
 * Stand-in for the legacy GCM client library (com.google.android.gcm.GCMRegistrar), which would register the device
 * with Google's push service. Registering gives the device a fresh registration id, kept in the app's preferences,
 * which later launches read. The device and manifest checks pass, and the server is never told of the id.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class GCMRegistrar {
    private static final String PREFERENCES = "com.google.android.gcm";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static void checkDevice(Context context) {
    }

    public static void checkManifest(Context context) {
    }

    public static String getRegistrationId(Context context) {
        return preferences(context).getString("regId", "");
    }

    public static void register(Context context, String... senderIds) {
        if (senderIds == null || senderIds.length == 0) throw new IllegalArgumentException("No senderIds");
        preferences(context).edit().putString("regId", UUID.randomUUID().toString().replace("-", "")).commit();
    }

    public static boolean isRegisteredOnServer(Context context) {
        return false;
    }
}
