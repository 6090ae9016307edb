package com.britebex;

import com.britebex.models.BritebexTransaction;
import com.britebex.network.BritebexResponseHandler;

import java.util.List;

/** Receives the result of a gateway call as a {@code List<BritebexTransaction>} */
public abstract class TransactionArrayHandler extends BritebexResponseHandler<List<BritebexTransaction>> {
}
