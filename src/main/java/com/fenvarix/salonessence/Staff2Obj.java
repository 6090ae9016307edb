/*
 * Serializable holder for one staff member's profile: identity, title, image, description, four
 * named products, gallery and page URLs, hours, services, ordering, contact details and status. It
 * extends the library's Staff2Obj and declares its own private fields with accessors here, so
 * values set through these setters come back from this class's getters. staff_order, email,
 * password, phone and status have setters but no getters in this class.
 */
package com.fenvarix.salonessence;

import java.io.Serializable;

/**
 * All fields declared here are non-transient, so Java serialization writes every one of them,
 * password included.
 */
public class Staff2Obj extends com.fenvarix.wacclientlib.pojos.Staff2Obj implements Serializable {
	/**
	 * These two are public fields, read and written directly with no accessors.
	 */
	public String show_staff_request_appt;
	public String requestApptType;
	/**
	 * Every private field starts null and stays null until its setter runs, since only the default
	 * constructor exists.
	 */
	private String staff_id;
	private String name;
	private String designation;
	private String image;
	private String description;
	/**
	 * Products come in four numbered pairs, productN_name beside productN, and each half is set
	 * independently.
	 */
	private String product1_name;
	private String product1;
	private String product2_name;
	private String product2;
	private String product3_name;
	private String product3;
	private String product4_name;
	private String product4;
	private String gallery_url;
	private String url;
	private String hours;
	private String staff_services;
	private String staff_order;
	private String email;
	private String password;
	private String phone;
	private String status;

	/**
	 * Getters return the stored reference with no defaulting, so callers see null for any field
	 * never set.
	 */
	public String getStaff_id() {
		return staff_id;
	}

	public String getName() {
		return name;
	}

	public String getDesignation() {
		return designation;
	}

	public String getImage() {
		return image;
	}

	public String getDescription() {
		return description;
	}

	public String getProduct1_name() {
		return product1_name;
	}

	public String getProduct1() {
		return product1;
	}

	public String getProduct2_name() {
		return product2_name;
	}

	public String getProduct2() {
		return product2;
	}

	public String getProduct3_name() {
		return product3_name;
	}

	public String getProduct3() {
		return product3;
	}

	public String getProduct4_name() {
		return product4_name;
	}

	public String getProduct4() {
		return product4;
	}

	public String getGallery_url() {
		return gallery_url;
	}

	public String getUrl() {
		return url;
	}

	public String getHours() {
		return hours;
	}

	public String getStaff_services() {
		return staff_services;
	}

	public void setStaff_id(String staff_id) {
		this.staff_id = staff_id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDesignation(String designation) {
		this.designation = designation;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setProduct1_name(String product1_name) {
		this.product1_name = product1_name;
	}

	public void setProduct1(String product1) {
		this.product1 = product1;
	}

	public void setProduct2_name(String product2_name) {
		this.product2_name = product2_name;
	}

	public void setProduct2(String product2) {
		this.product2 = product2;
	}

	public void setProduct3_name(String product3_name) {
		this.product3_name = product3_name;
	}

	public void setProduct3(String product3) {
		this.product3 = product3;
	}

	public void setProduct4_name(String product4_name) {
		this.product4_name = product4_name;
	}

	public void setProduct4(String product4) {
		this.product4 = product4;
	}

	public void setGallery_url(String gallery_url) {
		this.gallery_url = gallery_url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setHours(String hours) {
		this.hours = hours;
	}

	public void setStaff_services(String staff_services) {
		this.staff_services = staff_services;
	}

	public void setStaff_order(String staff_order) {
		this.staff_order = staff_order;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
