/*
 * Holds one redemption option as four strings: whether its rule is satisfied, its code, its
 * definition and the points it requires. Each starts as "" and changes only through its setter,
 * with no parsing or checks.
 */
package mobile.lms.bplus;

public class Rewards {
	
	String ruleSatisfied;
	String redemptionCode;
	String redemptionDef;
	String requiredPoints;
	
	public Rewards() {
		this.ruleSatisfied ="";
		this.redemptionCode = "";
		this.redemptionDef = "";
		this.requiredPoints = "";
	}
	
	public void setRuleSatisfiedFlag(String flag) {
		this.ruleSatisfied = flag;
	}
	
	public void setRedemptionCode(String code) {
		this.redemptionCode = code;
	}
	
	public void setRedemptionDefinition (String def) {
		this.redemptionDef = def;
	}
	
	public void setRequiredPoints (String rpoints) {
		this.requiredPoints = rpoints;
	}
	
	//get fields
	public String getRuleSatisfiedFlag() {
		return this.ruleSatisfied;
	}
	
	public String getRedemptionCode() {
		return this.redemptionCode;
	}
	
	public String getRedemptionDefinition() {
		return this.redemptionDef;
	}
	
	public String getRequiredPoints() {
		return this.requiredPoints;
	}
}
