package com.fenvarix.salonessence.interfaces;

// Receives the body of a server call; the same callback as the library's.
public interface ServiceResponseListener extends com.fenvarix.wacclientlib.interfaces.ServiceResponseListener {
}
