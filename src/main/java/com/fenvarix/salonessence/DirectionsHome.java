/*
 * Opens a maps app at SpaHome's coordinates, then closes itself immediately, so it never shows a
 * screen of its own.
 */
package com.fenvarix.salonessence;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.fenvarix.salonessence.constants.Globals;

public class DirectionsHome extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String position = SpaHome.lat + "," + SpaHome.lon;
		// Kindle Fire gets a web maps URL and other devices a navigation URI, for example
		// "google.navigation:q=40.1,-75.2".
		String url = Globals.isKindleFire() ? "http://maps.google.com/?q=" + position : "google.navigation:q=" + position;
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "No maps app found.", Toast.LENGTH_SHORT).show();
		}
		finish();
	}
}
