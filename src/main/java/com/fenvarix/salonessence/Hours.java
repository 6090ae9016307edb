/*
 * Shows the salon's hours from Globals.getSalonHours. It falls back to the saved "hours"
 * preference, then to a fixed message when both are empty.
 */
package com.fenvarix.salonessence;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.fenvarix.salonessence.constants.Globals;
import com.fenvarix.salonessence.header.Header;

public class Hours extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hours);
		((Header) findViewById(R.id.header)).setActivityAndTitle(this, "Salon Hours");
		String hours = Globals.getSalonHours(this);
		// Both lookups must return non-null strings, since length() is called on each result.
		if (hours.length() == 0)
			hours = Globals.loadPreferences(this, "hours");
		((TextView) findViewById(R.id.hours_text)).setText(hours.length() > 0 ? hours : "No salon hours available.");
	}
}
