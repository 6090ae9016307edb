package com.britebex;

import com.britebex.models.BritebexTransaction;
import com.britebex.network.BritebexResponseHandler;

/** Receives the result of a gateway call as a {@code BritebexTransaction} */
public abstract class TransactionHandler extends BritebexResponseHandler<BritebexTransaction> {
}
