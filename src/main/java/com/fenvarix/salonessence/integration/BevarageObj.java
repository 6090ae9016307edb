/*
 * Mutable holder for one beverage's id, name, description, price and image, each kept as a string.
 */
package com.fenvarix.salonessence.integration;

public class BevarageObj {
	/**
	 * The price is stored as whatever text it is set to; nothing here parses it or checks that it
	 * is a number.
	 */
	private String beverage_id, beverage_name, description, beverage_price, image;

	public String getBeverage_id() {
		return beverage_id;
	}

	public void setBeverage_id(String beverage_id) {
		this.beverage_id = beverage_id;
	}

	public String getBeverage_name() {
		return beverage_name;
	}

	public void setBeverage_name(String beverage_name) {
		this.beverage_name = beverage_name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setBeverage_price(String beverage_price) {
		this.beverage_price = beverage_price;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
