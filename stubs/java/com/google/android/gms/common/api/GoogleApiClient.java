/*
 * Stand-in for Google Play services' GoogleApiClient (com.google.android.gms.common.api), which would sign in to
 * Google. It has no account built in: it connects with the device's default Google account, which the user gives in
 * the stand-in's sign-in screen (SignInActivity, the resolution of a failed connection) or a test's own call to
 * SignInActivity.signIn gives. Without one, connecting fails with SIGN_IN_REQUIRED. Callbacks come on the main thread.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();
        private final ArrayList<String> scopes = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        /**
         * Both arguments are ignored and build checks nothing, whereas the Google Play services
         * builder records the API and refuses to build a client with none added.
         */
        public Builder addApi(String api, Object options) {
            return this;
        }

        public Builder addScope(String scope) {
            scopes.add(scope);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private enum State { DISCONNECTED, CONNECTING, CONNECTED }

    private final Builder builder;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private State state = State.DISCONNECTED;
    private String account;

    private final Runnable connecting = new Runnable() {
        public void run() {
            account = SignInActivity.defaultAccount(builder.context);
            if (account != null) {
                state = State.CONNECTED;
                for (ConnectionCallbacks callbacks : builder.connectionCallbacks) callbacks.onConnected(null);
            } else {
                state = State.DISCONNECTED;
                ConnectionResult result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
                        SignInActivity.intent(builder.context, builder.scopes));
                for (OnConnectionFailedListener listener : builder.failedListeners) listener.onConnectionFailed(result);
            }
        }
    };

    private GoogleApiClient(Builder builder) {
        this.builder = builder;
    }

    public void connect() {
        if (state != State.DISCONNECTED) return;
        state = State.CONNECTING;
        handler.post(connecting);
    }

    public void disconnect() {
        handler.removeCallbacks(connecting);
        state = State.DISCONNECTED;
        account = null;
    }

    public boolean isConnected() {
        return state == State.CONNECTED;
    }

    public boolean isConnecting() {
        return state == State.CONNECTING;
    }

    public String connectedAccount() {
        if (!isConnected()) throw new IllegalStateException("GoogleApiClient is not connected yet.");
        return account;
    }

    public void clearDefaultAccount() {
        SignInActivity.signIn(builder.context, null);
    }
}
