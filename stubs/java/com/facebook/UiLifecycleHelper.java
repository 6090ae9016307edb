/*
 * Stand-in for the Facebook SDK 3.x (com.facebook.UiLifecycleHelper): ties an activity to the active Session. It
 * tells the activity's callback of session changes from onCreate until onPause, and hands the stand-in log-in
 * screen's answer to the session.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {
    private final Session.StatusCallback callback;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (callback != null) Session.openableSession().addCallback(callback);
    }

    public void onPause() {
        Session session = Session.getActiveSession();
        if (session != null && callback != null) session.removeCallback(callback);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback dialogCallback) {
        if (requestCode == Session.LOGIN_REQUEST_CODE)
            Session.openableSession().finishLogin(resultCode, data);
    }
}
