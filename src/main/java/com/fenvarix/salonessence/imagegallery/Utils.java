/*
 * Reports whether the device's Android version is at least Honeycomb, or at least Jelly Bean, by
 * comparing SDK_INT.
 */
package com.fenvarix.salonessence.imagegallery;

import android.os.Build;

public class Utils {

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
}
