/*
 * Plain data holder with no checks, used in three ways. The three-argument constructor makes a
 * reward voucher (code, title and description) for ReferMy and ReferMyDetails. The no-argument
 * constructor plus the redeem, addedon, source and referred-person setters hold a referred-friend
 * row. setReferral and setReward fill referral and reward records in bulk. Fields not set stay
 * null, or false for isRemindBtn.
 */
package com.fenvarix.salonessence.refer;

public class ReferObj {

	String voucherCode;
	String title;
	String description;
	String rewardexp;
	boolean isRemindBtn;
	String rewardAmount;
	String rewardtitle;
	String rewarddesc;
	String recepient_name;
	String recepient_email;
	String dateAdded;
	String dateRedeemed;
	/**
	 * Set only by setReferral and setIsRedeemed; it is separate from redeem, which the
	 * referred-friend parsing fills.
	 */
	String isRedeemed;
	String redeem;
	String addedon;
	String source;
	String refered_email;
	String refered_name;
	

	/**
	 * No single setter exists; only setReward assigns rewardexp.
	 */
	public String getRewardexp() {
		return rewardexp;
	}

	public boolean isRemindBtn() {
		return isRemindBtn;
	}

	public void setRemindBtn(boolean isRemindBtn) {
		this.isRemindBtn = isRemindBtn;
	}

	public String getRewardAmount() {
		return rewardAmount;
	}

	public void setRewardAmount(String rewardAmount) {
		this.rewardAmount = rewardAmount;
	}

	public String getRewardtitle() {
		return rewardtitle;
	}

	public void setRewardtitle(String rewardtitle) {
		this.rewardtitle = rewardtitle;
	}

	public String getRewarddesc() {
		return rewarddesc;
	}

	public void setRewarddesc(String rewarddesc) {
		this.rewarddesc = rewarddesc;
	}

	public String getRecepient_name() {
		return recepient_name;
	}

	public void setRecepient_name(String recepient_name) {
		this.recepient_name = recepient_name;
	}

	public String getRecepient_email() {
		return recepient_email;
	}

	public void setRecepient_email(String recepient_email) {
		this.recepient_email = recepient_email;
	}

	public String getDateAdded() {
		return dateAdded;
	}

	public void setDateAdded(String dateAdded) {
		this.dateAdded = dateAdded;
	}

	public String getDateRedeemed() {
		return dateRedeemed;
	}

	public void setDateRedeemed(String dateRedeemed) {
		this.dateRedeemed = dateRedeemed;
	}

	public String getIsRedeemed() {
		return isRedeemed;
	}

	public void setIsRedeemed(String isRedeemed) {
		this.isRedeemed = isRedeemed;
	}
	
	public String getRedeem() {
		return redeem;
	}

	public void setRedeem(String redeem) {
		this.redeem = redeem;
	}

	public String getAddedon() {
		return addedon;
	}

	public void setAddedon(String addedon) {
		this.addedon = addedon;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getRefered_email() {
		return refered_email;
	}

	public void setRefered_email(String refered_email) {
		this.refered_email = refered_email;
	}

	public String getRefered_name() {
		return refered_name;
	}

	public void setRefered_name(String refered_name) {
		this.refered_name = refered_name;
	}

	/**
	 * Leaves every field null or false; the referred-friend parsing then fills five fields through
	 * setters.
	 */
	public ReferObj() {
	}

	public ReferObj(String voucherCode, String title, String description) {
		this.voucherCode = voucherCode;
		this.title = title;
		this.description = description;
	}

	/**
	 * Sets these six fields and leaves the voucher and reward fields as they were.
	 */
	public void setReferral(boolean isRemindBtn, String recepient_name, String recepient_email, String dateAdded, String dateRedeemed, String isRedeemed) {
		this.isRemindBtn = isRemindBtn;
		this.recepient_name = recepient_name;
		this.recepient_email = recepient_email;
		this.dateAdded = dateAdded;
		this.dateRedeemed = dateRedeemed;
		this.isRedeemed = isRedeemed;
	}

	/**
	 * Also overwrites voucherCode and dateAdded, which the constructor and setReferral can set
	 * too, so the last call wins.
	 */
	public void setReward(String voucherCode, String rewardAmount, String dateAdded, String rewardtitle, String rewarddesc, String rewardexp) {
		this.voucherCode = voucherCode;
		this.rewardAmount = rewardAmount;
		this.dateAdded = dateAdded;
		this.rewardtitle = rewardtitle;
		this.rewarddesc = rewarddesc;
		this.rewardexp = rewardexp;
	}

	public String getVoucherCode() {
		return voucherCode;
	}

	public void setVoucherCode(String voucherCode) {
		this.voucherCode = voucherCode;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
