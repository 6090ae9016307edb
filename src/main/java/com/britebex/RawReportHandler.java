/*
 * Base for response callbacks whose decoded result is a plain String.
 */
package com.britebex;

import com.britebex.network.BritebexResponseHandler;

public abstract class RawReportHandler extends BritebexResponseHandler<String> {
}
