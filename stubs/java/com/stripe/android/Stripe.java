/*
 * Stand-in for the Stripe Android SDK's Stripe (com.stripe.android), which would ask Stripe's servers for a card token.
 * A billing stand-in: it declines every card (onError) unless a test's own call to approve(true) says otherwise;
 * then it answers a fresh token. The answer comes on the main thread, as Stripe's own does.
 */
package com.stripe.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.util.UUID;

public class Stripe {
    private static boolean approve;

    private final String publishableKey;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized void approve(boolean approveCards) {
        approve = approveCards;
    }

    public Stripe(Context context, String publishableKey) {
        this.publishableKey = publishableKey;
    }

    public void createToken(final Card card, final TokenCallback callback) {
        final boolean approved;
        synchronized (Stripe.class) {
            approved = approve;
        }
        handler.post(new Runnable() {
            public void run() {
                if (publishableKey == null || publishableKey.trim().length() == 0)
                    callback.onError(new IllegalArgumentException("Invalid Publishable Key: You must use a valid publishable key."));
                else if (publishableKey.startsWith("sk_"))
                    callback.onError(new IllegalArgumentException("Invalid Publishable Key: You are using a secret key."));
                else if (!card.validateCard())
                    callback.onError(new IllegalArgumentException("Your card's details are invalid."));
                else if (!approved)
                    callback.onError(new Exception("Your card was declined."));
                else
                    callback.onSuccess(new Token("tok_" + UUID.randomUUID().toString().replace("-", "").substring(0, 24)));
            }
        });
    }
}
