/*
 * Funnels Volley's success and error callbacks into one onResponse(object, error). Transport
 * failures arrive as error code 0 with the Volley message and a null object.
 */
package com.britebex.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.britebex.models.BritebexError;

public abstract class BritebexResponseHandler<T> implements Response.Listener<BritebexResponse<T>>, Response.ErrorListener {

	public abstract void onResponse(T object, BritebexError error);
	
	@Override
	public void onResponse(BritebexResponse<T> response) {
		onResponse(response.getObject(), response.getError());
		
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		onResponse(null, new BritebexError(0, error.getMessage()));
	}
}
