/*
 * Serializable holder for one gallery item's title, image URL and description. It is passed as the
 * "staffObj" extra, and Gallery's adapter and the pager read its fields.
 */
package com.fenvarix.salonessence.gallery;

import java.io.Serializable;

public class GalleryObj implements Serializable {

	String gal_title;
	String gal_image;
	String gal_desc;

	public void setGal_title(String gal_titleStr){
		this.gal_title = gal_titleStr;
	}

	public String getGal_title(){
		return this.gal_title;
	}
	
	public void setGal_image(String gal_imageStr){
		this.gal_image = gal_imageStr;
	}
	
	public String getGal_image(){
		return this.gal_image;
	}
	
	
	
	public void setGal_desc(String gal_descStr){
		this.gal_desc = gal_descStr;
	}
	
	public String getGal_desc(){
		return this.gal_desc;
	}

}
