/*
 * Pairs a parsed result with an error, so one listener callback can carry either outcome. The raw
 * rsapi request fills exactly one side.
 */
package com.britebex.network;

import com.britebex.models.BritebexError;

/** An object that contains the server response */
public class BritebexResponse<T> {

	public BritebexResponse(T object, BritebexError error) {
		mObject = object;
		mError = error;
	}
	
	public T mObject;
	public BritebexError mError;
	
	public T getObject() {
		return mObject;
	}

	public void setObject(T mObject) {
		this.mObject = mObject;
	}

	public BritebexError getError() {
		return mError;
	}

	public void setError(BritebexError mError) {
		this.mError = mError;
	}
}
