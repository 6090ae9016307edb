package com.fenvarix.salonessence.constants;

import com.fenvarix.wacclientlib.constants.Constants;

// The library's keys (BOOK_ONLINE, REQUEST_A_NEW_APPT, ...) plus the app's own.
public interface Keys extends Constants.Keys {
	String SALON_HOURS = "salon_hours";
}
