package com.fenvarix.salonessence.customviews;

import android.content.Context;

// The app's progress dialog is the library's.
public class CustomProgressDialog extends com.fenvarix.wacclientlib.customviews.CustomProgressDialog {
	public CustomProgressDialog(Context context) {
		super(context);
	}
}
