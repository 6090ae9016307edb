/*
 * Reduces a typed response to pass or fail: success is true exactly when no error arrived, and the
 * parsed object is dropped.
 */
package com.britebex.network;

import com.britebex.SuccessHandler;
import com.britebex.json.JacksonReader;
import com.britebex.models.BritebexError;

public class BritebexSuccessHandler<T extends JacksonReader> extends BritebexResponseHandler<T> {

	private SuccessHandler mHandler;
	
	public BritebexSuccessHandler(SuccessHandler handler) {
		mHandler = handler;
	}
	
	@Override
	public void onResponse(T object, BritebexError error) {
		mHandler.onResponse(error == null, error);
	}
}
