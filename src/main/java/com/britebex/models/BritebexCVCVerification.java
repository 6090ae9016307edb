package com.britebex.models;

public enum BritebexCVCVerification {
    UNKNOWN("?"),
    MATCH("M"),
    NO_MATCH("N"),
    NOT_PROCESSED("P"),
    NOT_PRESENT("S"),
    NOT_SUPPORTED_BY_ISSUER("U");

    private String mCodes;
    BritebexCVCVerification(String codes) {
        this.mCodes = codes;
    }

    public static BritebexCVCVerification fromResponse(String response) {
        if(response == null)
            return UNKNOWN;

        for(BritebexCVCVerification value : values()) {
            if(value.mCodes.contains(response))
                return value;
        }
        return UNKNOWN;
    }
}
