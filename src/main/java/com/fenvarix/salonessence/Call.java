package com.fenvarix.salonessence;

import android.content.Context;

import com.fenvarix.wacclientlib.constants.LibGlobals;

// Calls the salon: its number comes with the salon's data (config_phone).
public class Call {

	public void call(Context ctx) {
		LibGlobals.call(ctx, SpaHome.phonenumber);
	}
}
