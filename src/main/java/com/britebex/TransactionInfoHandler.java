/*
 * Base for response callbacks whose decoded result is one BritebexTransactionInfo model.
 */
package com.britebex;

import com.britebex.models.BritebexTransactionInfo;
import com.britebex.network.BritebexResponseHandler;

public abstract class TransactionInfoHandler extends BritebexResponseHandler<BritebexTransactionInfo> {
}
