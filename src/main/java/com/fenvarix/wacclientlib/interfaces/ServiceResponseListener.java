/*
 * Callback that receives a web service response as a raw string.
 */
package com.fenvarix.wacclientlib.interfaces;

public interface ServiceResponseListener {
    void onServiceResponse(String response);
}
