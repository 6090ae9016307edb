/*
 * Stand-in for the Facebook SDK 3.x (com.facebook.Session), whose log-in goes to Facebook, which cannot be reached
 * here. It has no account built in: a session opens with the Facebook id that the user types into the stand-in's
 * log-in screen (LoginActivity), or that a test's own call hands back as that screen's result.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

public class Session {
    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static final int LOGIN_REQUEST_CODE = 64206;

    private static Session activeSession;

    private final List<StatusCallback> callbacks = new ArrayList<>();
    private final List<StatusCallback> activityCallbacks = new ArrayList<>();
    private SessionState state = SessionState.CREATED;
    private GraphUser user;

    public static Session getActiveSession() {
        return activeSession;
    }

    static Session openableSession() {
        if (activeSession == null || activeSession.isClosed()) activeSession = new Session();
        return activeSession;
    }

    public static Session openForRead(Activity activity, List<String> permissions, StatusCallback callback) {
        Session session = openableSession();
        session.addCallback(callback);
        Intent login = new Intent(activity, LoginActivity.class)
                .putStringArrayListExtra(LoginActivity.EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(login, LOGIN_REQUEST_CODE);
        return session;
    }

    public boolean isOpened() {
        return state == SessionState.OPENED;
    }

    private boolean isClosed() {
        return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
    }

    public void closeAndClearTokenInformation() {
        user = null;
        // Unlike the SDK, which leaves a closed session as it is and fails a session that never
        // opened with CLOSED_LOGIN_FAILED, this stub always sets CLOSED and tells every callback
        // again.
        change(SessionState.CLOSED, null);
    }

    public GraphUser getUser() {
        return user;
    }

    public void addCallback(StatusCallback callback) {
        // A null callback is kept here and makes the next state change throw, whereas the SDK
        // skips a null callback.
        if (!callbacks.contains(callback)) callbacks.add(callback);
    }

    // told after the session's own listeners such as LoginButton
    void addActivityCallback(StatusCallback callback) {
        if (!activityCallbacks.contains(callback)) activityCallbacks.add(callback);
    }

    void removeActivityCallback(StatusCallback callback) {
        activityCallbacks.remove(callback);
    }

    void finishLogin(int resultCode, Intent data) {
        final String id = data == null ? null : data.getStringExtra(LoginActivity.EXTRA_USER_ID);
        if (resultCode == Activity.RESULT_OK && id != null && id.length() > 0) {
            user = new GraphUser() {
                public String getId() {
                    return id;
                }
            };
            change(SessionState.OPENED, null);
        } else if (resultCode == Activity.RESULT_OK) {
            String error = data == null ? null : data.getStringExtra(LoginActivity.EXTRA_ERROR);
            change(SessionState.CLOSED_LOGIN_FAILED, new FacebookAuthorizationException(error));
        } else {
            change(SessionState.CLOSED_LOGIN_FAILED, new FacebookOperationCanceledException("Log-in was cancelled"));
        }
    }

    private void change(SessionState newState, Exception exception) {
        state = newState;
        List<StatusCallback> told = new ArrayList<>(callbacks);
        told.addAll(activityCallbacks);
        for (StatusCallback callback : told) callback.call(this, newState, exception);
    }
}
