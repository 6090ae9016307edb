/*
 * Passes SpaHome's phone number to LibGlobals.call with the given context.
 */
package com.fenvarix.salonessence;

import android.content.Context;

import com.fenvarix.wacclientlib.constants.LibGlobals;

public class Call {

	public void call(Context ctx) {
		LibGlobals.call(ctx, SpaHome.phonenumber);
	}
}
