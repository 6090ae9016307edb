/*
 * Plain holder for one available appointment slot's date, time, service, provider and notes, all
 * as strings.
 */
package com.fenvarix.salonessence.appointments;

public class AvailableApptObj {
	/**
	 * These fields are package-private, so classes in the appointments package can reach them
	 * directly; appt_id has a setter but no getter.
	 */
	String appt_id, date, time, service, with, notes;

	public void setAppt_id(String appt_id) {
		this.appt_id = appt_id;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getWith() {
		return with;
	}

	public void setWith(String with) {
		this.with = with;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}
}
