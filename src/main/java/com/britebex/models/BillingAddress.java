/*
 * Carries a tender's billing name, address and contact details between the gateway's JSON and
 * outgoing request parameters. fromNode fills every field from a JsonNode, and apply hands each
 * field to RequestUtils.optional under the same key. One set of constants therefore names both the
 * JSON fields and the request parameters. Only first and last name have public setters, so the
 * other eight fields are set solely through fromNode.
 */
package com.britebex.models;

import com.britebex.network.Mappable;
import com.britebex.network.RequestUtils;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

/** The billing name and address of a tender */
public class BillingAddress implements Mappable {
    /**
     * These keys are both the JSON field names read by fromNode and the parameter names written by
     * apply, so renaming one changes both directions at once.
     */
    public static final String FIRST_NAME = "first_name";
    public static final String LAST_NAME = "last_name";
    public static final String STREET_ADDRESS1 = "street_address1";
    public static final String STREET_ADDRESS2 = "street_address2";
    public static final String CITY = "city";
    public static final String STATE = "state";
    public static final String ZIP = "zip";
    public static final String COUNTRY = "country";
    public static final String PHONE = "phone";
    public static final String EMAIL = "email";

    private String mFirstName;
    private String mLastName;
    private String mStreetAddress1;
    private String mStreetAddress2;
    private String mCity;
    private String mState;
    private String mZip;
    private String mCountry;
    private String mPhone;
    private String mEmail;

    public BillingAddress() {

    }

    /**
     * path yields a missing node for an absent key, and asText(null) turns that into null, so
     * absent fields stay null rather than becoming empty strings.
     */
    static BillingAddress fromNode(JsonNode node) {
        BillingAddress result = new BillingAddress();
        result.mFirstName = node.path(FIRST_NAME).asText(null);
        result.mLastName = node.path(LAST_NAME).asText(null);
        result.mStreetAddress1 = node.path(STREET_ADDRESS1).asText(null);
        result.mStreetAddress2 = node.path(STREET_ADDRESS2).asText(null);
        result.mCity = node.path(CITY).asText(null);
        result.mState = node.path(STATE).asText(null);
        result.mZip = node.path(ZIP).asText(null);
        result.mCountry = node.path(COUNTRY).asText(null);
        result.mPhone = node.path(PHONE).asText(null);
        result.mEmail = node.path(EMAIL).asText(null);
        return result;
    }

    /**
     * Writes all ten fields into params under the same keys fromNode reads, passing each value,
     * null or not, to RequestUtils.optional.
     */
    public void apply(Map<String, String> params) {
        RequestUtils.optional(params, FIRST_NAME, mFirstName);
        RequestUtils.optional(params, LAST_NAME, mLastName);
        RequestUtils.optional(params, STREET_ADDRESS1, mStreetAddress1);
        RequestUtils.optional(params, STREET_ADDRESS2, mStreetAddress2);
        RequestUtils.optional(params, CITY, mCity);
        RequestUtils.optional(params, STATE, mState);
        RequestUtils.optional(params, ZIP, mZip);
        RequestUtils.optional(params, COUNTRY, mCountry);
        RequestUtils.optional(params, PHONE, mPhone);
        RequestUtils.optional(params, EMAIL, mEmail);
    }

    /**
     * A default-constructed address with only these two setters called leaves the other eight
     * fields null.
     */
    public void setFirstName(String firstName) { this.mFirstName = firstName; }
    public void setLastName(String lastName) { this.mLastName = lastName; }
}
