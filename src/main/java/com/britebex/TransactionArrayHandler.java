/*
 * Base for response callbacks whose decoded result is a list of BritebexTransaction models.
 */
package com.britebex;

import com.britebex.models.BritebexTransaction;
import com.britebex.network.BritebexResponseHandler;

import java.util.List;

public abstract class TransactionArrayHandler extends BritebexResponseHandler<List<BritebexTransaction>> {
}
