/*
 * Holds one appointment as strings, plus a numeric status code that ApptInfo uses to choose its
 * layout and actions. The full constructor sets every text field but not statusInt, which stays 0
 * until setStatusInt is called. The fields are package-visible and are also reached through plain
 * getters and setters.
 */
package com.fenvarix.salonessence.appointments;

public class ApptObj {

	public ApptObj() {

	}

	public ApptObj(String apptId, String name, String phone, String email,
			String service, String apptDate, String apptText, String addlInfo,
			String deviceId, String status, String serviceProviders,
			String recommendations, String recommendationNotes, String response) {
		super();
		this.apptId = apptId;
		this.name = name;
		this.phone = phone;
		this.email = email;
		this.service = service;
		this.apptDate = apptDate;
		this.apptText = apptText;
		this.addlInfo = addlInfo;
		this.deviceId = deviceId;
		this.status = status;
		this.serviceProviders = serviceProviders;
		this.recommendations = recommendations;
		this.recommendationNotes = recommendationNotes;
		this.response = response;
	}

	/**
	 * ApptInfo reads these codes as follows: 3 is cancelled, 4 offers the calendar, 5 asks for a
	 * recommendation choice, and 6 shows the stored response.
	 */
	int statusInt;
	/**
	 * recommendations and response are ";"-separated lists that ApptInfo splits; ApptInfo parses
	 * apptDate with the pattern "MM/dd/yyyy hh:mm a".
	 */
	String apptId, name, phone, email, service, apptDate, apptText, addlInfo,
			deviceId, status, serviceProviders, recommendations,
			recommendationNotes, response;

	public int getStatusInt() {
		return statusInt;
	}

	public void setStatusInt(int statusInt) {
		this.statusInt = statusInt;
	}

	public String getApptId() {
		return apptId;
	}

	public void setApptId(String apptId) {
		this.apptId = apptId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getApptDate() {
		return apptDate;
	}

	public void setApptDate(String apptDate) {
		this.apptDate = apptDate;
	}

	public String getApptText() {
		return apptText;
	}

	public void setApptText(String apptText) {
		this.apptText = apptText;
	}

	public String getAddlInfo() {
		return addlInfo;
	}

	public void setAddlInfo(String addlInfo) {
		this.addlInfo = addlInfo;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getServiceProviders() {
		return serviceProviders;
	}

	public void setServiceProviders(String serviceProviders) {
		this.serviceProviders = serviceProviders;
	}

	public String getRecommendations() {
		return recommendations;
	}

	public void setRecommendations(String recommendations) {
		this.recommendations = recommendations;
	}

	public String getRecommendationNotes() {
		return recommendationNotes;
	}

	public void setRecommendationNotes(String recommendationNotes) {
		this.recommendationNotes = recommendationNotes;
	}

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}

	/**
	 * Lists statusInt and the fields for logging; recommendationNotes is not included.
	 */
	@Override
	public String toString() {
		return "ApptObj [statusInt=" + statusInt + ", apptId=" + apptId
				+ ", name=" + name + ", phone=" + phone + ", email=" + email
				+ ", service=" + service + ", apptDate=" + apptDate
				+ ", apptText=" + apptText + ", addlInfo=" + addlInfo
				+ ", deviceId=" + deviceId + ", status=" + status
				+ ", serviceProviders=" + serviceProviders + ", recommendations="
				+ recommendations + ", response=" + response + "]";
	}

}
