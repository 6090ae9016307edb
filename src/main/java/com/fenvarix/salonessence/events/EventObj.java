/*
 * Plain holder for one event's name, description, start and end time, image reference and date,
 * all kept as unparsed strings.
 */
package com.fenvarix.salonessence.events;

public class EventObj {

	/**
	 * These fields are package-private, so classes in the events package may read them directly.
	 */
	String name, desc, startTime, endTime, image, date;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
