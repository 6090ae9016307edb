package com.fenvarix.wacclientlib.interfaces;

/** Receives the body of a server call made by LibServerMethod.makeServiceCall ("" when the call failed). */
public interface ServiceResponseListener {
    void onServiceResponse(String response);
}
