/*
 * Mutable holder for one available appointment choice, with every value kept as a String behind a
 * matching getter and setter. Setters store their argument as given, with no parsing, trimming or
 * checks. A getter therefore returns null until its setter has run, and values such as nprice or
 * ddate must be converted by the caller.
 */
package com.fenvarix.salonessence.bookonline;

public class AvailableApptsObj {
	 	/**
	 	 * The fields have package access, so classes in bookonline can read or write them without
	 	 * going through the accessors.
	 	 */
	 	String nchoiceno;
	 	String iservid;
	    String iempid;
	    String iappttype;
	    String iresourceid;
	    String igenderid;
	    String ddate;
	    String cday;
	    String service;
	    String employee;
	    String nprice;
	    String nstartlen;
	    String ngaplen;
	    String nfinishlen;
	    /**
	     * cmstarttime and cmfinishtime are kept as text, so comparing or ordering them means
	     * parsing them first.
	     */
	    String cmstarttime;
	    String cmfinishtime;
	    
		/**
		 * Each getter returns exactly what the last setter call stored; null and empty strings
		 * pass through unchanged.
		 */
		public String getNchoiceno() {
			return nchoiceno;
		}
		public void setNchoiceno(String nchoiceno) {
			this.nchoiceno = nchoiceno;
		}
		public String getIservid() {
			return iservid;
		}
		public void setIservid(String iservid) {
			this.iservid = iservid;
		}
		public String getIempid() {
			return iempid;
		}
		public void setIempid(String iempid) {
			this.iempid = iempid;
		}
		public String getIappttype() {
			return iappttype;
		}
		public void setIappttype(String iappttype) {
			this.iappttype = iappttype;
		}
		public String getIresourceid() {
			return iresourceid;
		}
		public void setIresourceid(String iresourceid) {
			this.iresourceid = iresourceid;
		}
		public String getIgenderid() {
			return igenderid;
		}
		public void setIgenderid(String igenderid) {
			this.igenderid = igenderid;
		}
		public String getDdate() {
			return ddate;
		}
		public void setDdate(String ddate) {
			this.ddate = ddate;
		}
		public String getCday() {
			return cday;
		}
		public void setCday(String cday) {
			this.cday = cday;
		}
		public String getService() {
			return service;
		}
		public void setService(String service) {
			this.service = service;
		}
		public String getEmployee() {
			return employee;
		}
		public void setEmployee(String employee) {
			this.employee = employee;
		}
		public String getNprice() {
			return nprice;
		}
		public void setNprice(String nprice) {
			this.nprice = nprice;
		}
		public String getNstartlen() {
			return nstartlen;
		}
		public void setNstartlen(String nstartlen) {
			this.nstartlen = nstartlen;
		}
		public String getNgaplen() {
			return ngaplen;
		}
		public void setNgaplen(String ngaplen) {
			this.ngaplen = ngaplen;
		}
		public String getNfinishlen() {
			return nfinishlen;
		}
		public void setNfinishlen(String nfinishlen) {
			this.nfinishlen = nfinishlen;
		}
		public String getCmstarttime() {
			return cmstarttime;
		}
		public void setCmstarttime(String cmstarttime) {
			this.cmstarttime = cmstarttime;
		}
		public String getCmfinishtime() {
			return cmfinishtime;
		}
		public void setCmfinishtime(String cmfinishtime) {
			this.cmfinishtime = cmfinishtime;
		}
	    
	    
}
