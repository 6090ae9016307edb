/*
 * Stand-in for the legacy GCM client library (com.google.android.gcm.GCMRegistrar), which would register the device
 * with Google's push service. Registering gives the device a fresh registration id, kept in the app's preferences,
 * which later launches read. Whether the app's server knows the id is a flag in the same preferences, which only the
 * app would set (this app never does).
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Arrays;
import java.util.UUID;

public class GCMRegistrar {
    private static final String PREFERENCES = "com.google.android.gcm";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static void checkDevice(Context context) {
        if (Build.VERSION.SDK_INT < 8)
            throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
    }

    /** GCM talks to Google over the network: the manifest must ask for INTERNET. */
    public static void checkManifest(Context context) {
        String[] requested;
        try {
            requested = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Could not get permissions for " + context.getPackageName(), e);
        }
        if (requested == null || !Arrays.asList(requested).contains(android.Manifest.permission.INTERNET))
            throw new IllegalStateException("Application does not define permission " + android.Manifest.permission.INTERNET);
    }

    public static String getRegistrationId(Context context) {
        return preferences(context).getString("regId", "");
    }

    public static void register(Context context, String... senderIds) {
        if (senderIds == null || senderIds.length == 0) throw new IllegalArgumentException("No senderIds");
        preferences(context).edit().putString("regId", UUID.randomUUID().toString().replace("-", "")).commit();
    }

    public static boolean isRegisteredOnServer(Context context) {
        return preferences(context).getBoolean("onServer", false);
    }
}
