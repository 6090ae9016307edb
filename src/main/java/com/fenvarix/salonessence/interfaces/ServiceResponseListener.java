/*
 * Local name for the library's ServiceResponseListener that adds no members of its own.
 */
package com.fenvarix.salonessence.interfaces;

public interface ServiceResponseListener extends com.fenvarix.wacclientlib.interfaces.ServiceResponseListener {
}
