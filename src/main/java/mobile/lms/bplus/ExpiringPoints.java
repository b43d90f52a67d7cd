/*
 * Holds an amount of expiring points and its expiry date as strings; both start empty until their
 * setters run.
 */
package mobile.lms.bplus;

public class ExpiringPoints {
	
	String expiringPoints = "", expiryDate = "";
	
	public void setExpiringPoints(String epoints){
		expiringPoints = epoints;
	}
	
	public void setExpiryDate(String edate){
		expiryDate = edate;
	}
	
	public String getExpiringPoints(){
		return expiringPoints;
	}
	
	public String getExpiryDate(){
		return expiryDate;
	}
	
}
