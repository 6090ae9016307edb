/*
 * Carries card track data as a card tender. apply lets the base card write its fields first, then
 * requires non-empty track data, adds it under card_tracks and drops the CARD_NUMBER entry, so the
 * request carries the tracks in place of a number.
 */
package com.britebex.models;

import com.android.volley.VolleyError;
import com.britebex.network.RequestUtils;

import java.util.Map;

/** A model that maps to swiped card data that will populated into a {@link QSAuthorization} */
public class SwipedCard extends BritebexCard {

    public static final String TRACK_DATA = "card_tracks";
	
	private String mTrackData;
	
	public String getTrackData() {
		return mTrackData;
	}

	public void setTrackData(String trackData) {
		mTrackData = trackData;
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////
	// Overrides
	//////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void validate() throws VolleyError {
		RequestUtils.notNullOrEmpty(TRACK_DATA, mTrackData);
	}
	
	@Override
	public void apply(Map<String, String> params) throws VolleyError {
		super.apply(params);
		validate();
		params.put(TRACK_DATA, mTrackData);
		params.remove(CARD_NUMBER);
	}
	
	@Override
	public String toString() {		
		// Never prints the track contents: "****" when set, null when unset.
		return "Track: " + (mTrackData == null ? null : "****");
	}
}
