/*
 * Pairs one chosen service with the employee picked for it, each held as an id and a display name.
 */
package com.fenvarix.salonessence.bookonline;

public class SelectedServices {
	/**
	 * All four values are plain strings, null until set, and no id is checked against any list.
	 */
	String serviceName;
	String serviceId;
	String employeeId;
	String employeeName;

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public String getEmployeeId() {
		return employeeId;
	}

	public void setEmployeeId(String employeeId) {
		this.employeeId = employeeId;
	}

	public String getEmployeeName() {
		return employeeName;
	}

	public void setEmployeeName(String employeeName) {
		this.employeeName = employeeName;
	}

}
