/*
 * Stand-in for the Facebook SDK 3.x (com.facebook.SessionState): the states a Session goes through.
 */
package com.facebook;

public enum SessionState {
    /**
     * The SDK's enum also has CREATED_TOKEN_LOADED, OPENING and OPENED_TOKEN_UPDATED, which this
     * stub lacks.
     */
    CREATED, OPENED, CLOSED_LOGIN_FAILED, CLOSED
}
