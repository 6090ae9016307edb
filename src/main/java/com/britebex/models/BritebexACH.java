/*
 * Holds bank-account details for an ACH payment and writes them into request parameters. A caller
 * fills the fields through setters. apply then validates the required ones and copies them, the
 * optional ones and any billing address into a flat string map under fixed keys. fromNode rebuilds
 * an instance from a response node but restores only the address.
 */
package com.britebex.models;

import com.android.volley.VolleyError;
import com.britebex.network.RequestUtils;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

public class BritebexACH implements Tender, Addressable {
    private String mAchType;
    private String mAccountNumber;
    private String mRoutingNumber;
    private String mCheckNumber;
    private String mSecCode;
    private String mOpCode;
    private BillingAddress mAddress;

    public static final String ROUTING = "bank_routing_number";
    public static final String ACCOUNT = "bank_account_number";
    public static final String CHECK = "check_number";
    public static final String ACH_TYPE = "ach_account_type";
    public static final String SEC_CODE = "ach_sec_code";
    public static final String OP_CODE = "ach_opcode";
    public static final String SAVINGS = "SAVINGS";
    public static final String CHECKING = "CHECKING";

    /**
     * Only the billing address is taken from the node; the account, routing and other ACH fields
     * stay null.
     */
    static BritebexACH fromNode(JsonNode node) {
        BritebexACH result = new BritebexACH();
        result.mAddress = BillingAddress.fromNode(node);
        return result;
    }

    public BritebexACH() {

    }

    public void setAchType(String achType) {
        this.mAchType = achType;
    }

    public String getAchType() {
        return mAchType;
    }

    public void setAccountNumber(String accountNumber) {
        this.mAccountNumber = accountNumber;
    }

    public String getAccountNumber() {
        return mAccountNumber;
    }

    public void setRoutingNumber(String routingNumber) {
        this.mRoutingNumber = routingNumber;
    }

    public String getRoutingNumber() {
        return mRoutingNumber;
    }

    public void setCheckNumber(String checkNumber) {
        this.mCheckNumber = checkNumber;
    }

    public String getCheckNumber() {
        return mCheckNumber;
    }

    public void setSecCode(String secCode) {
        this.mSecCode = secCode;
    }

    public String getSecCode() {
        return mSecCode;
    }

    public void setOpCode(String opCode) {
        this.mOpCode = opCode;
    }

    public String getOpCode() {
        return mOpCode;
    }

    public BillingAddress getAddress() {
        return mAddress;
    }

    public void setAddress(BillingAddress address) {
        this.mAddress = address;
    }

    /**
     * Requires the ACH type, account number and routing number; check number, SEC code and op code
     * are optional.
     */
    public void validate() throws VolleyError {
        RequestUtils.notNullOrEmpty(ACH_TYPE, mAchType);
        RequestUtils.notNullOrEmpty(ACCOUNT, mAccountNumber);
        RequestUtils.notNullOrEmpty(ROUTING, mRoutingNumber);
    }

    /**
     * validate runs before any put, so a failure from it leaves params untouched.
     */
    public void apply(Map<String, String> params) throws VolleyError {
        validate();

        // TYPE and getType come from the Tender contract; for this class the value written is
        // TENDER_ACH.
        params.put(TYPE, getType());
        params.put(ACH_TYPE, mAchType);
        params.put(ACCOUNT, mAccountNumber);
        params.put(ROUTING, mRoutingNumber);
        RequestUtils.optional(params, CHECK, mCheckNumber);
        RequestUtils.optional(params, SEC_CODE, mSecCode);
        RequestUtils.optional(params, OP_CODE, mOpCode);

        // Address fields are added to the same map only when an address was set.
        if(mAddress != null)
            mAddress.apply(params);
    }

    public String getType() {
        return TENDER_ACH;
    }
}
