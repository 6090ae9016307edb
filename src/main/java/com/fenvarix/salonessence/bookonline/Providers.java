/*
 * Plain holder for a bookable provider's employee id, first name, last name and a URL.
 */
package com.fenvarix.salonessence.bookonline;

public class Providers {
	String employee_iid;
	String firstname;
	String lastname;
	/**
	 * url has a setter but no getter, so only code in this package can read it directly.
	 */
	String url;

	public String getEmployee_iid() {
		return employee_iid;
	}

	public void setEmployee_iid(String employee_iid) {
		this.employee_iid = employee_iid;
	}

	public String getFirstname() {
		return firstname;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public String getLastname() {
		return lastname;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
