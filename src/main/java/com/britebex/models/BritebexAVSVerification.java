/*
 * Maps an address-verification response code to an outcome by finding the constant whose code
 * letters contain it.
 */
package com.britebex.models;

public enum BritebexAVSVerification {
    UNKNOWN("?"),
    VERIFIED("DFJMQVXY"),
    ADDRESS_WRONG("LWZ"),
    ZIP_WRONG("ABOP"),
    ADDRESS_AND_ZIP_WRONG("KN"),
    NO_RESPONSE("U"),
    UNABLE_TO_PROCESS("R"),
    NOT_SUPPORTED_BY_ISSUER("S"),
    NOT_SUPPORTED_FOR_ACCOUNT("E"),
    INVALID_ADDRESS_FORMAT("C"),
    NOT_VERIFIABLE("IG"),
    NO_DATA("_");

    private String mCodes;
    BritebexAVSVerification(String codes) {
        this.mCodes = codes;
    }

    /**
     * Constants are checked in declaration order, and the first whose code string contains the
     * response wins: "Z" gives ADDRESS_WRONG and "Q" gives VERIFIED; null or an unmatched code
     * gives UNKNOWN.
     */
    public static BritebexAVSVerification fromResponse(String response) {
        if(response == null)
            return UNKNOWN;

        BritebexAVSVerification[] values = values();
        for(BritebexAVSVerification value : values) {
            if(value.mCodes.contains(response))
                return value;
        }
        return UNKNOWN;
    }
}
