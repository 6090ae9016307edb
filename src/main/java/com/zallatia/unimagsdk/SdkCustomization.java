/*
 * Holds one mutable static int, CUST, which starts at 0.
 */
package com.zallatia.unimagsdk;

public class SdkCustomization {
	
	public static int CUST = 0;
}
