/*
 * String labels for four kinds of beacon.
 */
package com.fenvarix.wacclientlib.constants;

public interface BeaconTypes
{
	String CHECK_IN = "CheckIn";
	String I_BEACON = "iBeacon";
	String NEARABLE = "Nearable";
	String SPECIAL = "Special";
}
