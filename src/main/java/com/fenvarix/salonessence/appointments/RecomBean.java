/*
 * One recommendation row: the item text and its checked flag, "1" or "0".
 */
package com.fenvarix.salonessence.appointments;

public class RecomBean {
	String item;
	String lstatus;
}
