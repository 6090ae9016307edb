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

    /** The request code under which LoginButton starts the log-in screen. */
    public static final int LOGIN_REQUEST_CODE = 64206;

    private static Session activeSession;

    private final List<StatusCallback> callbacks = new ArrayList<>();
    private SessionState state = SessionState.CREATED;
    private GraphUser user;

    public static Session getActiveSession() {
        return activeSession;
    }

    /** The active session, a new one when there is none or the last one was closed. */
    static Session openableSession() {
        if (activeSession == null || activeSession.isClosed()) {
            Session session = new Session();
            if (activeSession != null) session.callbacks.addAll(activeSession.callbacks);
            activeSession = session;
        }
        return activeSession;
    }

    public boolean isOpened() {
        return state == SessionState.OPENED;
    }

    private boolean isClosed() {
        return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
    }

    public void closeAndClearTokenInformation() {
        user = null;
        change(SessionState.CLOSED, null);
    }

    /** The user that the session was opened for, null while it is not open (LoginButton reads it). */
    public GraphUser getUser() {
        return user;
    }

    public void addCallback(StatusCallback callback) {
        if (!callbacks.contains(callback)) callbacks.add(callback);
    }

    public void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    /** The log-in screen's answer: the Facebook id the user gave, an error, or nothing when they left. */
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
        for (StatusCallback callback : new ArrayList<>(callbacks)) callback.call(this, newState, exception);
    }
}
