package com.britebex.network;

import com.android.volley.VolleyError;

import java.util.Map;

/** A model that writes its fields into the form of a request */
public interface Mappable {
	public void apply(Map<String, String> params) throws VolleyError;
}
