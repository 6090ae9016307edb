/*
 * String keys for extras passed between screens in Intents, several of them flags marking where a
 * screen was opened from.
 */
package com.fenvarix.wacclientlib.constants;

public interface IntentKeys
{
	/**
	 * The value "getHideSplash" differs from the constant's name, so match on the constant.
	 */
	String HIDE_SPLASH = "getHideSplash";
	String MY_HOURS = "myHours";
	String KEY_1 = "key1";
	String KEY_2 = "key2";
	String KEY_3 = "key3";
	String TITLE = "title";
	String FROM_SERVICE = "fromservice";
	String SERVICE_NAME = "service_name";
	String SHOW_CHECK_IN = "SHOW_CHECK_IN";
	String FROM_CHECK_IN = "fromCheckIn";
	String FROM_STAFF = "fromStaff";
	String FROM_TEAM_MENU = "fromTeamMenu";
	String FROM_ACCOUNT_SCREEN = "fromAccountScreen";
	String SLC_ID = "slc_id";
	String MENU_ID = "menu_id";
	String REQUESTED_SERVICE_CAT = "requested_service_cat";
	String SHOW_SUB_FOOTER = "show_sub_footer";
	

}
