package com.fenvarix.salonessence.appointments;

/** One recommended date/time of an appointment; lstatus is "1" when the client ticks it, else "0". */
public class RecomBean {
	String item;
	String lstatus;
}
