/*
 * Contract for objects that write themselves into a string request-parameter map.
 */
package com.britebex.network;

import com.android.volley.VolleyError;

import java.util.Map;

public interface Mappable {
	public void apply(Map<String, String> params) throws VolleyError;
}
