/*
 * Base for response callbacks whose decoded result is one BritebexTransaction.
 */
package com.britebex;

import com.britebex.models.BritebexTransaction;
import com.britebex.network.BritebexResponseHandler;

public abstract class TransactionHandler extends BritebexResponseHandler<BritebexTransaction> {
}
