/*
 * Contract for models that carry a billing address which callers can read and replace.
 */
package com.britebex.models;

public interface Addressable {

    BillingAddress getAddress();

    void setAddress(BillingAddress address);

}
