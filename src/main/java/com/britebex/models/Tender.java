package com.britebex.models;

import com.britebex.network.Mappable;

/** A model that maps to the required data that will populated into a {@link QSAuthorization} */
public interface Tender extends Mappable {
	/**
	 * Params key for the tender kind; the constants below are the codes defined for it.
	 */
	public static final String TYPE = "tender_type";
	public static final String TENDER_CARD = "CARD";
	public static final String TENDER_ACH = "ACH";
	public static final String TENDER_GIFT = "GIFT";
	public static final String TENDER_EBT = "EBT";
	
	public String getType();
}
