/*
 * Shared constants: log prefixes, share texts, integer codes, and nested interfaces holding JSON
 * keys, check-in types, response keys, a charset name, shared-preference keys, menu titles and
 * login request codes.
 */
package com.fenvarix.wacclientlib.constants;

public class Constants
{
	public static final String _22740 = "22740";
	public static final String _22741 = "22741";
	public static final String REQUEST_PARAMS = "RequestParams : ";
	public static final String RESPONSE = "Response : ";
	public static final String REQUEST_URL = "RequestUrl : ";
	/**
	 * The seven integer codes in this class, 1007 to 1013, are all distinct values, so comparing
	 * against one never matches another.
	 */
	public static final int AUTH_NET_CONST = 1007;
	public static final int PAYPAL_CONST = 1008;
	public static final int CPAY_CONST = 1009;
	public static final String _11720 = "11720";
	public static final String SHARE_VIA = "Share Via";
	public static final String SHARE = "Share";
	public static final String VIEW_ATTACHMENT = "View Attachment";
	public static final String MOBILE_APP = "Mobile App";
	/**
	 * A single semicolon, for use wherever several service names are held in one string.
	 */
	public static final String SERVICE_NAMES_DELIMITER = ";";
	public static final int TEST_CONST = 1010;
	public static final int PRODUCTION_CONST = 1011;
	public static final int BRITEBEX_CONST = 1012;
	public static final int STRIPE_CONST = 1013;

	/**
	 * Not all keys here are JSON field names: BOOK_ONLINE and REQUEST_A_NEW_APPT hold display
	 * text, and REQUEST_APPT_REFRESH is an int.
	 */
	public interface Keys
	{
		//get salon information
		String IMAGE = "image";
		String CATID = "catid";
		String CONTENT = "content";
		String URL = "url";
		String PHONE = "phone";
		String EMAIL = "email";
		String NAME = "name";
		String TITLE = "title";
		String MSG = "msg";

		String BOOK_ONLINE = "Book Online";
		String REQUEST_A_NEW_APPT = "Request a new Appt";
		String LAST = "last";
		int REQUEST_APPT_REFRESH = 1;
		String SPECIALS_IMAGE = "specials_image";
		String STATUS = "status";
		String SALON_ID = "salon_id";
		/**
		 * CLIENT_ID and CLIENTID hold different strings ("client_id" and "ClientId"), as do SLC_ID
		 * and SLCID, so one cannot stand in for the other.
		 */
		String CLIENT_ID = "client_id";
		String CLIENTID = "ClientId";
		String SLC_ID = "slc_id";
		String SLCID = "SlcId";
		String LOGIN_NAME = "login_name";
		String CUSTOMER_ID = "customer_id";
		String LOGIN_REQUEST_CODE = "loginRequestCode";
		String BEACONS_DATA = "BeaconsData";
		String MAJOR = "major";
		String MINOR = "minor";
		String UNIQUE_CODE = "unique_code";
	}

	public interface CheckInTypes
	{

		String BEACON = "beacon";
		String MANUAL = "manual";
		String GEO = "geo";

	}
	public interface ResponseKeys
	{
		String MESSAGE = "message";
		String SALON_LATITUDE = "salon_latitude";
		String SALON_LONGITUDE = "salon_longitude";
		String STAFF_BACK_IMAGE = "staff_back_image";
		String CONFIG_PHONE = "config_phone";
	}
	public interface CharSets
	{
		String UTF_8 = "UTF-8";
	}
	public interface ModuleNames
	{
		String SERVICES = "Services";
	}

	public interface SpKeys
	{
		String BOOKING_TYPES = "booking_types";
		String SALON_INFORMATION_MODULES = "salon_information_modules";
	}

	/**
	 * Interface fields are implicitly public static final, so the explicit modifiers here change
	 * nothing.
	 */
	public interface OptionMenuTitles
	{
		public static final String LIST_VIEW = "List View";
		public static final String CALENDAR_VIEW = "Calendar View";
	}
	/**
	 * Login request codes 2001 and 2002 lie outside the 1007 to 1013 range used above.
	 */
	public interface LoginRequestCodes
	{
		int LOYALTY = 2001;
		int ACCOUNT = 2002;
	}
}
