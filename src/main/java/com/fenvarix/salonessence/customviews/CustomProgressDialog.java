/*
 * App-level subclass of the library progress dialog that passes the context straight through.
 */
package com.fenvarix.salonessence.customviews;

import android.content.Context;

public class CustomProgressDialog extends com.fenvarix.wacclientlib.customviews.CustomProgressDialog {
	public CustomProgressDialog(Context context) {
		super(context);
	}
}
