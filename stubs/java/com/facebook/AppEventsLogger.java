/*
 * Stand-in for the Facebook SDK 3.x (com.facebook.AppEventsLogger), whose app events go to Facebook's servers,
 * which cannot be reached here: the events are written to the device log instead.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    public static void deactivateApp(Context context) {
        Log.i("AppEventsLogger", "app deactivated: " + context.getPackageName() + " at " + System.currentTimeMillis());
    }
}
