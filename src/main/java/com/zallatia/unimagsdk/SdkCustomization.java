package com.zallatia.unimagsdk;

/**
 * Build-time customization of the SDK.
 */
public class SdkCustomization {
	
	/** 0: standard behaviour, a reader attached with a config loaded is asked about (getUserGrant) and connected; other values leave connecting to the app */
	public static int CUST = 0;
}
