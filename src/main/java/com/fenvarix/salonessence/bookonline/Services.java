/*
 * Holds one service from the "services" reply. BookOnline sets service_iid, which it uses to fetch
 * providers and to refuse duplicate additions, and service_cdescript, which names the booked row.
 */
package com.fenvarix.salonessence.bookonline;

public class Services {
	String service_iid;
	String service_cdescript;
	String service_price;

	public String getService_iid() {
		return service_iid;
	}

	public void setService_iid(String service_iid) {
		this.service_iid = service_iid;
	}

	public String getService_cdescript() {
		return service_cdescript;
	}

	public void setService_cdescript(String service_cdescript) {
		this.service_cdescript = service_cdescript;
	}

	public String getService_price() {
		return service_price;
	}

	public void setService_price(String service_price) {
		this.service_price = service_price;
	}

}
