/*
 * Stand-in for the Facebook SDK 3.x (com.facebook.UiLifecycleHelper): ties an activity to the active Session. It
 * tells the activity's callback of session changes while the activity is in front (from onCreate, or from the
 * log-in screen's answer, until onPause), and hands the stand-in log-in screen's answer to the session.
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
        if (callback != null) Session.openableSession().addActivityCallback(callback);
    }

    public void onPause() {
        Session session = Session.getActiveSession();
        if (session != null && callback != null) session.removeActivityCallback(callback);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback dialogCallback) {
        if (requestCode != Session.LOGIN_REQUEST_CODE) return;
        Session session = Session.openableSession();
        if (callback != null) session.addActivityCallback(callback);
        session.finishLogin(resultCode, data);
    }
}
