/*
 * Parameter names for server requests, covering ids, type, contact and name fields, image, and the
 * old and new password.
 */
package com.fenvarix.wacclientlib.constants;

public interface RequestParamKeys
{
	String CLIENT_ID = "client_id";
	String DEVICE_ID = "device_id";
	String SALON_ID = "salon_id";
	String TYPE = "type";
	String SLC_ID = "slc_id";
	String EMAIL = "email";
	String PHONE = "phone";
	String LASTNAME = "lastname";
	String FIRSTNAME = "firstname";
	String IMAGE = "image";
	String OLD_PASSWORD = "old_password";
	String NEW_PASSWORD = "new_password";
}
