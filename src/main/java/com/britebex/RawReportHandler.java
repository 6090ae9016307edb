package com.britebex;

import com.britebex.network.BritebexResponseHandler;

/** Receives the result of a gateway call as a {@code String} */
public abstract class RawReportHandler extends BritebexResponseHandler<String> {
}
