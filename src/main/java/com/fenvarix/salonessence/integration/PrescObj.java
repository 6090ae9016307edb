/*
 * Mutable record that holds both a prescription's own fields and those of one prescribed product,
 * all as strings. The first group covers the prescription: id, staff, guest, stylist, note,
 * status, read, slc_id and creation time. The second group covers a product entry: its ids, the
 * prescription it belongs to, its creation time, name, description, and the ordered and delivered
 * marks.
 */
package com.fenvarix.salonessence.integration;

public class PrescObj {
	/**
	 * created and created_on are separate fields, one in each group, and each is set on its own.
	 */
	private String id, staff_id, guest, stylist, note, status, read, slc_id, created;
	/**
	 * is_ordered and is_delivered hold whatever text they are given; nothing here turns them into
	 * booleans.
	 */
	private String presc_product_id, staff_product_id, prescription_id, created_on, product_name,
			product_description, is_ordered, is_delivered;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setStaff_id(String staff_id) {
		this.staff_id = staff_id;
	}

	public void setGuest(String guest) {
		this.guest = guest;
	}

	public String getStylist() {
		return stylist;
	}

	public void setStylist(String stylist) {
		this.stylist = stylist;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setRead(String read) {
		this.read = read;
	}

	public String getSlc_id() {
		return slc_id;
	}

	public void setSlc_id(String slc_id) {
		this.slc_id = slc_id;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getPresc_product_id() {
		return presc_product_id;
	}

	public void setPresc_product_id(String presc_product_id) {
		this.presc_product_id = presc_product_id;
	}

	public void setStaff_product_id(String staff_product_id) {
		this.staff_product_id = staff_product_id;
	}

	public String getPrescription_id() {
		return prescription_id;
	}

	public void setPrescription_id(String prescription_id) {
		this.prescription_id = prescription_id;
	}

	public void setCreated_on(String created_on) {
		this.created_on = created_on;
	}

	public String getProduct_name() {
		return product_name;
	}

	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}

	public void setProduct_description(String product_description) {
		this.product_description = product_description;
	}

	public String getIs_ordered() {
		return is_ordered;
	}

	public void setIs_ordered(String is_ordered) {
		this.is_ordered = is_ordered;
	}

	public void setIs_delivered(String is_delivered) {
		this.is_delivered = is_delivered;
	}
}
