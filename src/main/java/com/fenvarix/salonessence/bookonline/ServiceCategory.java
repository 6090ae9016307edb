/*
 * Holds one service category from the "servicetypes" reply. BookOnline sets categoryIid, which it
 * uses to request that category's services, and categoryCclassname, which it shows as the spinner
 * label; setters store values unchanged.
 */
package com.fenvarix.salonessence.bookonline;

public class ServiceCategory {
	private String categoryIid;
	private String categoryCclassname;
	private String categoryCabbreviation;

	public String getCategoryIid() {
		return categoryIid;
	}

	public void setCategoryIid(String categoryIid) {
		this.categoryIid = categoryIid;
	}

	public String getCategoryCclassname() {
		return categoryCclassname;
	}

	public void setCategoryCclassname(String categoryCclassname) {
		this.categoryCclassname = categoryCclassname;
	}

	public String getCategoryCabbreviation() {
		return categoryCabbreviation;
	}

	public void setCategoryCabbreviation(String categoryCabbreviation) {
		this.categoryCabbreviation = categoryCabbreviation;
	}

}
