/*
 * Sets up beacon monitoring and reacts to beacons on the home screen. setMonitor parses the beacon
 * list from preferences, creates one shared BeaconManager and installs a listener, then starts one
 * monitored region per entry once the service connects. Beacons seen on entering a region are
 * matched back to the list with find. A check-in beacon starts a check for unchecked appointments,
 * and any other beacon fetches that beacon's info; both happen only while the home screen is
 * visible.
 */
package com.fenvarix.salonessence;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;
import com.estimote.sdk.Region;
import com.fenvarix.salonessence.constants.Globals;
import com.fenvarix.wacclientlib.LibServerMethod;
import com.fenvarix.wacclientlib.async.GetBeaconInfo;
import com.fenvarix.wacclientlib.constants.Constants;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends com.fenvarix.wacclientlib.application.MyApplication {
	/**
	 * Created on the first setMonitor call and reused by later calls.
	 */
	private static BeaconManager beaconManager;

	// The home screen while the user sees it, else null.
	public static Activity getVisibleHome() {
		return SpaHome.is_spa_home_visible ? (Activity) SpaHome.ctx : null;
	}

	// Monitors the beacons of pref "beacons" ([{isCheckInBeacon, major, minor}]). Near a check-in beacon the home screen
	// offers a check-in; near another one it shows that beacon's special.
	public static void setMonitor(final Context ctx) {
		// Posted to the main looper, so setup runs on the main thread whichever thread calls
		// setMonitor.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				final JSONArray beacons;
				try {
					beacons = new JSONArray(Globals.loadPreferences(ctx, "beacons"));
				} catch (JSONException e) {
					return;
				}
				if (beaconManager == null)
					beaconManager = new BeaconManager(ctx);
				if (!beaconManager.hasBluetooth() || !beaconManager.isBluetoothEnabled())
					return;
				beaconManager.setMonitoringListener(new BeaconManager.MonitoringListener() {
					@Override
					public void onEnteredRegion(Region region, List<Beacon> list) {
						Activity home = getVisibleHome();
						for (Beacon beacon : list) {
							JSONObject entry = find(beacons, beacon.getMajor(), beacon.getMinor());
							// Skips beacons that are not in the pref list, and skips every
							// sighting while the home screen is hidden.
							if (home == null || entry == null)
								continue;
							String major = "" + beacon.getMajor(), minor = "" + beacon.getMinor();
							if (entry.optString("isCheckInBeacon").equals("1"))
								LibServerMethod.checkForUnCheckedAppts(home, Constants.CheckInTypes.BEACON, major, minor);
							else
								new GetBeaconInfo(home, major, minor).execute();
						}
					}

					@Override
					public void onExitedRegion(Region region) {
					}
				});
				beaconManager.connect(new BeaconManager.ServiceReadyCallback() {
					@Override
					public void onServiceReady() {
						for (int i = 0; i < beacons.length(); i++) {
							JSONObject entry = beacons.optJSONObject(i);
							try {
								// Region ids are "region" plus the index, e.g. region0, region1. A
								// non-object entry or one without integer major and minor throws
								// here and is only logged, so the remaining regions still start.
								beaconManager.startMonitoring(new Region("region" + i, null, entry.getInt("major"), entry.getInt("minor")));
							} catch (Exception e) {
								Globals.log(this, "beacon " + i + " : " + e);
							}
						}
					}
				});
			}
		});
	}

	/**
	 * Searches the list in order and returns the first entry whose major and minor both match, or
	 * null; a missing key reads as -1 and so never matches.
	 */
	static JSONObject find(JSONArray beacons, int major, int minor) {
		for (int i = 0; i < beacons.length(); i++) {
			JSONObject entry = beacons.optJSONObject(i);
			if (entry != null && entry.optInt("major", -1) == major && entry.optInt("minor", -1) == minor)
				return entry;
		}
		return null;
	}
}
