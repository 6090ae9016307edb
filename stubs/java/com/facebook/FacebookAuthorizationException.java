/*
 * Stand-in for the Facebook SDK 3.x (com.facebook.FacebookAuthorizationException): the log-in was refused.
 */
package com.facebook;

public class FacebookAuthorizationException extends RuntimeException {
    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
