/*
 * Base for response callbacks whose decoded result is one RecurringTransaction model.
 */
package com.britebex;

import com.britebex.models.RecurringTransaction;
import com.britebex.network.BritebexResponseHandler;

public abstract class RecurringTransactionHandler extends BritebexResponseHandler<RecurringTransaction> {
}
