/*
 * Holds one activity record as plain fields with getters and setters, and orders records by
 * activity date for sorting. String fields start empty, while the date and image fields start
 * null. Setters store values as given, with no validation or conversion.
 */
package mobile.lms.bplus;

import android.graphics.Bitmap;

import java.util.Date;

public  class Activities implements Comparable<Activities> {
	/**
	 * The only field compareTo reads, through getActDate.
	 */
	Date activityDate=null;
	Date redmCancelDate=null;
	/**
	 * Kept as text, unlike the other three dates, so it is stored exactly as passed and plays no
	 * part in ordering.
	 */
	String vchExpireDate="";
	Date vchStatusChngDate=null;
	Bitmap activityImage=null;
	String activityDescription="";
	String activityType="";
	String activityReference="";
	String awardPoints="";
	String tierPoints="";
	String spentAmount="";
	String vchStatus="";
	String vchId="";
	String merchantName="";
	String merchantImageURL="";
	String merchantCategory="";
	String discountAmount="";
	String merchantAddress="";


	@Override
	public int compareTo(Activities another) {

		// When both dates are present this uses ordinary Date order, earlier first. With a date
		// missing, undated versus dated gives 0 - 1 = -1 and the reverse gives 1. Two undated
		// records compare as equal, so a stable sort such as Collections.sort keeps their existing
		// order at the front.
		if (getActDate() != null && another.getActDate() != null) {
			return getActDate().compareTo(another.getActDate());
		} else {
			// An activity without a date sorts before every dated one.
			return (getActDate() == null ? 0 : 1) - (another.getActDate() == null ? 0 : 1);
		}
	}
	/**
	 * @param activityDate the date to set
	 */
	public void setActivityDate(Date activityDate) {
		this.activityDate = activityDate;
	}
	
	/**
	 * Setter and getter names differ from the field names, e.g. setRdmCancelDate writes
	 * redmCancelDate, so search by method name when renaming.
	 */
	public void setRdmCancelDate(Date rdmCancelDate) {
		this.redmCancelDate = rdmCancelDate;
	}
	public void setVchExpDate(String edate) {
		this.vchExpireDate = edate;
	}
	public void setVchStatChangeDate(Date date) {
		this.vchStatusChngDate = date;
	}
	public void setActDescription(String desc) {
		this.activityDescription = desc;
	}
	
	public void setActType(String type) {
		this.activityType = type;
	}
	public void setActReference(String ref) {
		this.activityReference = ref;
	}
	public void setAwardPoints(String points) {
		this.awardPoints = points;
	}
	public void setTierPoints(String tpoints) {
		this.tierPoints = tpoints;
	}
	public void setSpentAmount(String amount) {
		this.spentAmount = amount;
	}
	
	public void setVchStatus(String status) {
		this.vchStatus = status;
	}
	public void setVoucherId(String id) {
		this.vchId = id;
	}
	/**
	 * Stores the Bitmap reference itself, so the image stays in memory for as long as this record
	 * is reachable.
	 */
	public void setActivityImage(Bitmap image) {
		this.activityImage = image;
	}
	
	public void setMerchantName(String mname) {
		this.merchantName = mname;
	}
	
	public void setMerchantImageURL(String murl) {
		this.merchantImageURL = murl;
	}
	
	public void setMerchantCategory(String mcat) {
		this.merchantCategory = mcat;
	}
	
	public void setDiscountAmount(String damount) {
		this.discountAmount = damount;
	}
	
	public void setMerchantAddress(String maddress) {
		this.merchantAddress = maddress;
	}
	
	/**
	 * @return the activityDate
	 */
	public Date getActDate() {
		// This is also the sort key; changing it through setActivityDate after a list is sorted
		// leaves that list out of order.
		return activityDate;
	}
	
	public Date getRdmCancelDate() {
		return redmCancelDate;
	}
	
	public String getVchExpDate() {
		return vchExpireDate;
	}
	public Date getVchStatChangeDate() {
		return vchStatusChngDate;
	}
	
	public String getActDescription() {
		return activityDescription;
	}
	public String getActType() {
		return activityType;
	}
	public String getActReference() {
		return activityReference;
	}
	public String getAwardPoints() {
		return awardPoints;
	}
	public String getTierPoints() {
		return tierPoints;
	}
	public String getSpentAmount() {
		return spentAmount;
	}
	public String getVchStatus() {
		return vchStatus;
	}
	public String getVoucherId() {
		return vchId;
	}
	
	public Bitmap getActivityImage() {
		return activityImage;
	}
	
	public String getMerchantName() {
		return merchantName;
	}
	
	public String getMerchantImageURL() {
		return merchantImageURL;
	}
	
	public String getMerchantCategory() {
		return merchantCategory;
	}
	
	public String getDiscountAmount() {
		return discountAmount;
	}
	
	public String getMerchantAddress() {
		return merchantAddress;
	}
}
