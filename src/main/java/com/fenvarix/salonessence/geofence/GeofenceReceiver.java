/*
 * Decides on each broadcast whether the device has just come within RADIUS_METRES of the salon
 * position in SpaHome.lat and SpaHome.lon, using the last network-provider fix. It fires a geo
 * check-in lookup only on the step from outside to inside, and only while a home activity is
 * visible. Nothing happens for a user who is not logged in or when GPS is unavailable.
 */
package com.fenvarix.salonessence.geofence;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.fenvarix.salonessence.MyApplication;
import com.fenvarix.salonessence.ServerMethod;
import com.fenvarix.salonessence.SpaHome;
import com.fenvarix.salonessence.constants.Globals;
import com.fenvarix.wacclientlib.LibServerMethod;
import com.fenvarix.wacclientlib.constants.Constants;

public class GeofenceReceiver extends BroadcastReceiver {
	static final float RADIUS_METRES = 200;
	/**
	 * Static, so the inside/outside state carries over between onReceive calls in the same
	 * process, which makes entry trigger once rather than on every broadcast.
	 */
	static boolean wasNear;

	@Override
	public void onReceive(Context ctx, Intent intent) {
		if (Globals.getSlcId(ctx).length() == 0 || !ServerMethod.isGpsAvailable(ctx))
			return;
		Location here;
		try {
			here = ((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE))
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (SecurityException e) {
			return;
		}
		if (here == null)
			return;
		float[] distance = new float[1];
		// distanceBetween writes the distance in metres into distance[0].
		Location.distanceBetween(here.getLatitude(), here.getLongitude(), Double.parseDouble(SpaHome.lat),
				Double.parseDouble(SpaHome.lon), distance);
		Activity home = MyApplication.getVisibleHome();
		if (distance[0] > RADIUS_METRES) {
			wasNear = false;
		} else if (!wasNear && home != null) {
			wasNear = true;
			LibServerMethod.checkForUnCheckedAppts(home, Constants.CheckInTypes.GEO, null, null);
		}
	}
}
