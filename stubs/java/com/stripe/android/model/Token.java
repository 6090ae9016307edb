/*
 * Stand-in for the Stripe Android SDK's Token (com.stripe.android.model): a one-time token for a card, which the
 * app's server charges.
 */
package com.stripe.android.model;

public class Token {
    private final String id;

    public Token(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
