package com.britebex;

import com.britebex.models.BritebexError;

/** Receives the yes/no result of a call that returns no object */
public interface SuccessHandler {
	public void onResponse(boolean success, BritebexError error);
}
