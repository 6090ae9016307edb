package com.britebex;

import com.britebex.models.BritebexTransactionInfo;
import com.britebex.network.BritebexResponseHandler;

/** Receives the result of a gateway call as a {@code BritebexTransactionInfo} */
public abstract class TransactionInfoHandler extends BritebexResponseHandler<BritebexTransactionInfo> {
}
