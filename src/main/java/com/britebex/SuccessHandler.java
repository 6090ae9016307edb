/*
 * Callback that receives a success flag alongside a BritebexError value.
 */
package com.britebex;

import com.britebex.models.BritebexError;

public interface SuccessHandler {
	public void onResponse(boolean success, BritebexError error);
}
