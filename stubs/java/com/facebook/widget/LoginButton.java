/*
 * Stand-in for the Facebook SDK 3.x (com.facebook.widget.LoginButton): a button that starts the stand-in log-in
 * screen (com.facebook.LoginActivity) when no session is open and closes the session when one is. It tells its
 * UserInfoChangedCallback the user whenever the session opens for one, and null when it closes.
 */
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.LoginActivity;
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

    private final Session.StatusCallback tracker = new Session.StatusCallback() {
        public void call(Session session, SessionState state, Exception exception) {
            GraphUser now = session.isOpened() ? session.getUser() : null;
            if (now != user) {
                user = now;
                if (userInfoChangedCallback != null) userInfoChangedCallback.onUserInfoFetched(now);
            }
        }
    };

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText().length() == 0) setText("Log in with Facebook");
        setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Session session = Session.getActiveSession();
                if (session != null && session.isOpened()) {
                    session.closeAndClearTokenInformation();
                } else {
                    Intent login = new Intent(getContext(), LoginActivity.class)
                            .putStringArrayListExtra(LoginActivity.EXTRA_PERMISSIONS, new ArrayList<>(readPermissions));
                    ((Activity) getContext()).startActivityForResult(login, Session.LOGIN_REQUEST_CODE);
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

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Session session = Session.getActiveSession();
        if (session != null) session.addCallback(tracker);
    }

    @Override
    protected void onDetachedFromWindow() {
        Session session = Session.getActiveSession();
        if (session != null) session.removeCallback(tracker);
        super.onDetachedFromWindow();
    }
}
