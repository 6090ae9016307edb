/*
 * Reply holder with a success flag and a message, both read only through getters.
 */
package com.fenvarix.wacclientlib.pojos;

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
