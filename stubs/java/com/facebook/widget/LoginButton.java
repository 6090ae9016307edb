/*
 * Stand-in for the Facebook SDK 3.x (com.facebook.widget.LoginButton): a button that starts the stand-in log-in
 * screen (com.facebook.LoginActivity) when no session is open and closes the session when one is. It tells its
 * UserInfoChangedCallback the user (on the main thread, after the session's change is told) whenever the session
 * opens for one, and null (at once) when it closes.
 */
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

public class LoginButton extends Button {
    public interface UserInfoChangedCallback {
        void onUserInfoFetched(GraphUser user);
    }

    private UserInfoChangedCallback userInfoChangedCallback;
    private List<String> readPermissions = new ArrayList<>();
    private GraphUser user;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Session.StatusCallback tracker = new Session.StatusCallback() {
        public void call(final Session session, SessionState state, Exception exception) {
            if (session.isOpened()) {
                handler.post(new Runnable() {
                    public void run() {
                        userChanged(session.isOpened() ? session.getUser() : null);
                    }
                });
            } else {
                userChanged(null);
            }
        }
    };

    private void userChanged(GraphUser now) {
        if (now == user) return;
        user = now;
        if (userInfoChangedCallback != null) userInfoChangedCallback.onUserInfoFetched(now);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText().length() == 0) setText("Log in with Facebook");
        setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Session session = Session.getActiveSession();
                if (session != null && session.isOpened()) {
                    session.closeAndClearTokenInformation();
                } else {
                    Session.openForRead((Activity) getContext(), readPermissions, tracker);
                }
            }
        });
    }

    public void setUserInfoChangedCallback(UserInfoChangedCallback callback) {
        userInfoChangedCallback = callback;
    }

    public void setReadPermissions(List<String> permissions) {
        readPermissions = permissions;
    }
}
