/*
 * Reads a transaction's identifier, amount, approval, authorization and cashier fields from a
 * response node. It also converts the UTC transaction timestamp to epoch milliseconds.
 */
package com.britebex.models;

import com.britebex.json.JacksonReader;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class BritebexTransactionInfo implements JacksonReader {
    private boolean mFound = true;
    private String mToken;
    private double mTotal;
    private boolean mApproved;
    private long mCreated;
    private String mAuthorizationCode;
    private String mAuthorizationMsg;
    private long mActionDate;
    private String mCashier;


    /**
     * Shared formatter fixed to UTC; SimpleDateFormat is not thread-safe, so parsing here
     * synchronizes on this instance.
     */
    public static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US) {
        {
            setTimeZone(TimeZone.getTimeZone("UTC"));
        }
    };

    public boolean wasFound() {
        return mFound;
    }

    public String getToken() {
        return mToken;
    }

    public double getTotal() {
        return mTotal;
    }

    public long getCreated() {
        return mCreated;
    }

    public boolean getApproved() {
        return mApproved;
    }

    public String getAuthorizationCode() {
        return mAuthorizationCode;
    }


    public String getAuthorizationMsg() {
        return mAuthorizationMsg;
    }

    public long getActionDate() {
        return mActionDate;
    }

    public String getCashier() {
        return mCashier;
    }

    @Override
    public void read(JsonNode node) throws IOException {
        // get rather than path: a missing transaction_id makes read throw, while the other fields
        // fall back to defaults such as an empty string, 0 or false.
        mToken = node.get("transaction_id").asText();
        // mFound starts true but is overwritten here, becoming false when found is absent.
        mFound = node.path("found").asBoolean();
        mTotal = node.path("transaction_amount").asDouble();
        mApproved = node.path("transaction_approved").asBoolean();
        mAuthorizationCode = node.path("authorization_code").asText();
        mAuthorizationMsg = node.path("authorization_message").asText();
        mCashier = node.path("cashier").asText();
        mCreated = getTimestampFrom(node.path("transaction_timestamp").asText());
    }

    private long getTimestampFrom(String rawTimestamp) {
        try {
            // With a ParsePosition, parse returns null instead of throwing on bad text; the
            // resulting NullPointerException is caught and the current time is used instead.
            ParsePosition pos = new ParsePosition(0);
            synchronized (SDF) {
                return SDF.parse(rawTimestamp, pos).getTime();
            }
        }
        catch (Exception e) {
            return new Date().getTime();
        }
    }
}
