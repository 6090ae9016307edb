/*
 * Stand-in for the Facebook SDK 3.x (com.facebook.widget.FacebookDialog): the types of its callback. The app shows
 * no Facebook dialog, so no call is ever pending and the callback is never called.
 */
package com.facebook.widget;

import android.os.Bundle;

public class FacebookDialog {
    /**
     * Empty in this stub, unlike the SDK's PendingCall, which carries the call id, request code
     * and request intent.
     */
    public static class PendingCall {
    }

    public interface Callback {
        void onError(PendingCall pendingCall, Exception error, Bundle data);

        void onComplete(PendingCall pendingCall, Bundle data);
    }
}
