/*
 * Progress dialog that spins without a percentage and is not dismissed by touches outside it.
 */
package com.fenvarix.wacclientlib.customviews;

import android.app.ProgressDialog;
import android.content.Context;

public class CustomProgressDialog extends ProgressDialog {
    public CustomProgressDialog(Context context) {
        super(context);
        setIndeterminate(true);
        setCanceledOnTouchOutside(false);
    }
}
