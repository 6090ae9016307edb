package com.fenvarix.wacclientlib.customviews;

import android.app.ProgressDialog;
import android.content.Context;

/** The library's progress dialog: a spinner with a message, which a tap outside does not close. */
public class CustomProgressDialog extends ProgressDialog {
    public CustomProgressDialog(Context context) {
        super(context);
        setIndeterminate(true);
        setCanceledOnTouchOutside(false);
    }
}
