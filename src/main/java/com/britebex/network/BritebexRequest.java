package com.britebex.network;

import com.android.volley.DefaultRetryPolicy;

/** Manages the entry point for Britebex Requests */
public interface BritebexRequest {
	public static final String VERSION = "3.8";
	public static final String DEFAULT_SCHEME = "https";
	public static final String PREFIX = "/api/";
	public static final String STAGING_HOST = "staging.payconex.net";
	public static final String CERT_HOST = "cert.payconex.net";
	public static final String HOST = "secure.payconex.net";
	
	public enum Server {
		STAGING,
		CERTIFICATION,
		PRODUCTION;
		
		@Override
		public String toString() {
			switch (this) {
			case STAGING:
				return STAGING_HOST;
				
			case CERTIFICATION:
				return CERT_HOST;
			
			// PRODUCTION, and anything not matched above, resolves to the live host.
			default:
				return HOST;
			}
		}
	}

	public static final String ACCOUNT = "account_id";
	public static final String API_KEY = "api_accesskey";
	
	/** 60 second timeout, no retries */
	public static final DefaultRetryPolicy RETRY_POLICY = new DefaultRetryPolicy(60000, 0,  1f);
}
