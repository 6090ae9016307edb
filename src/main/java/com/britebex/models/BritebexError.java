/*
 * Holds a numeric code and message for a failed gateway call, built either directly or from a JSON
 * error body.
 */
package com.britebex.models;

import com.fasterxml.jackson.databind.JsonNode;

/** An error of a gateway call: code 0 for transport and validation errors */
public class BritebexError {
    public static final String ERROR_CODE = "error_code";
    public static final String ERROR_MESSAGE = "error_message";

    private int mCode;
    private String mMessage;

    public BritebexError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    /**
     * An absent error_code reads as 0 through asInt, and an absent error_message reads as null.
     */
    public static BritebexError fromJson(JsonNode node) {
        return new BritebexError(node.path(ERROR_CODE).asInt(), node.path(ERROR_MESSAGE).asText(null));
    }

    public String getMessage() {
        return mMessage;
    }
}
