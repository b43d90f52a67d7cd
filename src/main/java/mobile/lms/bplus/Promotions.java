/*
 * Holds one promotion log entry as plain strings. PromotionsTab fills it through the setters while
 * parsing the server's promotion log, one object per row, and builds its list adapter from a list
 * of these objects.
 */
package mobile.lms.bplus;

public class Promotions {
	
	/**
	 * Every field starts as an empty string, so an entry whose row failed to parse partway returns
	 * "" and never null from its getters.
	 */
	String promoDescription = "", requiredPoint = "", currentPoints = "",
		   requiredNumOfActs = "", currentNumOfActs = "", qualifiedFlag = "", qualifiedDate = "";
	
	public void setPromoDesc( String desc ){
		promoDescription = desc;
	}
	
	public void setReqPoints( String points ){
		requiredPoint = points;
	}
	
	public void setCurrentPoints( String cpoints ){
		currentPoints = cpoints;
	} 
	
	public void setReqNumofActivities( String racts ){
		requiredNumOfActs = racts;
	}
	
	public void setCurrNumOfActivities( String cacts ){
		currentNumOfActs = cacts;
	}
	
	public void setQualifiedFlag( String qflag ){
		qualifiedFlag = qflag;
	}
	
	public void setQualifiedDate( String date ){
		qualifiedDate = date;
	}
	
	public String getPromoDesc(){
		return promoDescription;
	}
	
	public String getReqPoints(){
		return requiredPoint;
	}
	
	public String getCurrentPoints(){
		return currentPoints;
	}
	
	public String getReqNumofActivities(){
		return requiredNumOfActs;
	}
	
	public String getCurrNumOfActivities(){
		return currentNumOfActs;
	}
	
	public String getQualifiedFlag(){
		return qualifiedFlag;
	}
	
	public String getQualifiedDate(){
		return qualifiedDate;
	}
}
