package com.britebex;

import com.britebex.models.RecurringTransaction;
import com.britebex.network.BritebexResponseHandler;

/** Receives the result of a gateway call as a {@code RecurringTransaction} */
public abstract class RecurringTransactionHandler extends BritebexResponseHandler<RecurringTransaction> {
}
