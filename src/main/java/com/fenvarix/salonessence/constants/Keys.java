/*
 * Adds the salon hours key to the library's shared key constants.
 */
package com.fenvarix.salonessence.constants;

import com.fenvarix.wacclientlib.constants.Constants;

public interface Keys extends Constants.Keys {
	String SALON_HOURS = "salon_hours";
}
