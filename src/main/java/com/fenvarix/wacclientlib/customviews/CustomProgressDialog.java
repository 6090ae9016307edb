package com.fenvarix.wacclientlib.customviews;

import android.app.ProgressDialog;
import android.content.Context;

/** The library's progress dialog: a spinner with a message that the user cannot cancel while the work runs. */
public class CustomProgressDialog extends ProgressDialog {
    public CustomProgressDialog(Context context) {
        super(context);
        setIndeterminate(true);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
