/*
 * Plain record for an appointment and its bill: ids, service, staff, time and location fields plus
 * gcbal, loyaltyPts and the total amounts. Apart from apptId and date, every field is a string. It
 * is Serializable, so it can travel in Intent extras or a Bundle.
 */
package com.fenvarix.salonessence.integration;

import java.io.Serializable;
import java.util.Date;

public class MillObj implements Serializable {
	/**
	 * Fields without private are set directly by classes in this package; the getters expose some
	 * of them to other packages.
	 */
	int apptId;
	String apptService, empName, ap_id, apd_id, staff_id, service_id, time, apptDate, location;
	Date date;
	String id, gcbal, loyaltyPts, subTotal, total, tax, tender;
	private String services, servicePrice;

	public String getServices() {
		return services;
	}

	public void setServices(String services) {
		this.services = services;
	}

	public String getServicePrice() {
		return servicePrice;
	}

	public void setServicePrice(String servicePrice) {
		this.servicePrice = servicePrice;
	}

	public String getGcbal() {
		return gcbal;
	}

	public String getLoyaltyPts() {
		return loyaltyPts;
	}

	public String getSubTotal() {
		return subTotal;
	}

	public String getTotal() {
		return total;
	}

	public String getTax() {
		return tax;
	}

	public String getTender() {
		return tender;
	}

	public String getApptService() {
		return apptService;
	}

	public String getAp_id() {
		return ap_id;
	}

	public String getApd_id() {
		return apd_id;
	}

	public String getStaff_id() {
		return staff_id;
	}

	public String getService_id() {
		return service_id;
	}
}
