package com.fenvarix.wacclientlib.pojos;

/** The usual answer of the salon API: {"status": bool, "message": str}. */
public class NormalResponseVo {
    private boolean status;
    private String message;

    public boolean getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
