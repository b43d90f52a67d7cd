/*
 * Holds the fields of one outgoing request as strings, under a request tag that names the
 * operation. Callers build it with the tag, fill only the fields that operation uses, and hand it
 * to JSONUtil.requestMsgToJSON, as ResetPassword does with an email and the RSTPASS_RQ or
 * PRTRSTPASS_RQ tag. The constructor puts an empty string in every other field, so fields a caller
 * never sets read back as "" and not null. Setters and getters do no checking or conversion. The
 * fields are package-private, so code in the same package can also read them directly.
 */
package mobile.lms.bplus;

public class RequestMsg {
	
	/**
	 * Operation name given to the constructor; it is the only field not defaulted to an empty
	 * string, so passing null here leaves it null.
	 */
	String requestTag;
	String memberID;
	String gender;
	String memberUN;
	String memberEmail;
	/**
	 * Set by setMemberPass and read by getMemberPass, whose names differ from this field's.
	 */
	String password;
	String servLink;
	String memberNameSurn;
	String bdate;
	String city;
	String globalMemberId;
	String localMemberId;
	String companyCode;
	String awardPtsBln;
	String couponCode;
	String promoCode;
	String redemptionCode;
	String voucherId;
	String facebookId;
	String facebookToken;				
	String partnerCompany;
	String partnerUsername;
	String usedFlag;
	String currentScan;
	String scanLimit;
	String qrString;		
	String state;
	String mobileNum;
	String refMemId;
	String productCode;
	String currCode;
	String amount;
	String orderId;
	String productName;
	String transactionReference;
	String rating;
	String country;
	String oldPass;
	String roomNumber;
	String deviceID;
	String channel;
	String sessionID;
	String cardID;
	
	/**
	 * Every field except requestTag starts as "", so a message that sets only an email, as in a
	 * password reset, still has all other fields defined as empty strings.
	 */
	public RequestMsg(String tag) {
		this.requestTag = tag;
		// Defaulting to "" lets readers call equals or concatenate without a null check; a setter
		// given null undoes this for that field.
		this.memberID = "";
		this.gender = "";
		this.memberUN = "";
		this.memberEmail = "";
		this.password = "";
		this.servLink = "";
		this.memberNameSurn = "";
		this.bdate = "";
		this.city = "";
		this.globalMemberId = "";
		this.localMemberId = "";
		this.companyCode = "";
		this.awardPtsBln = "";
		this.couponCode = "";
		this.promoCode = "";
		this.redemptionCode = "";
		this.voucherId = "";
		this.facebookId = "";
		this.facebookToken = "";				
		this.partnerCompany = "";
		this.partnerUsername = "";
		this.usedFlag = "";
		this.currentScan = "";
		this.scanLimit = "";
		this.qrString = "";		
		this.state = "";
		this.mobileNum = "";
		this.refMemId = "";
		this.productCode = "";
		this.currCode = "";
		this.amount = "";
		this.orderId = "";
		this.productName = "";
		this.transactionReference = "";
		this.rating = "";
		this.country = "";
		this.oldPass = "";	
		this.roomNumber = "";
		this.deviceID = "";
		this.channel = "";
		this.sessionID = "";
		this.cardID = "";
		
	}
	
	//set fields
	void setRequestTag(String tag) {
		// Package-private, like setServLink, so only classes in this package can change the tag
		// after construction.
		this.requestTag = tag;
	}
	
	public void setMemberId(String id) {
		this.memberID = id;
	}
	
	public void setMemberUName(String uname) {
		this.memberUN = uname;
	}
	
	public void setMemberEmail(String email) {
		this.memberEmail = email;
	}

	public void setMemberPass(String pass) {
		this.password = pass;
	}
	
	/**
	 * Not public, although getServLink is; only code in this package can set the service link.
	 */
	void setServLink(String link) {
		this.servLink = link;
	}
	
	/**
	 * Paired with getGlobalMemId, whose name differs; setLocalMemberId likewise pairs with
	 * getLocalMemId.
	 */
	public void setGlobalMemberId(String gmemID) {
		this.globalMemberId = gmemID;
	}
	
	public void setLocalMemberId(String lmemID) {
		this.localMemberId = lmemID;
	}
	
	public void setCompanyCode(String compCode) {
		this.companyCode = compCode;
	}
	
	/**
	 * Stored as given; the balance stays a string and is never parsed here.
	 */
	public void setAwardPointsBalance(String balance) {
		this.awardPtsBln = balance;
	}
	
	public void setCouponCode(String code) {
		this.couponCode = code;
	}
	
	public void setPromoCode(String pcode) {
		this.promoCode = pcode;
	}
	
	public void setRedemptionCode(String rcode) {
		this.redemptionCode = rcode;
	}
	
	public void setVoucherId(String vid) {
		this.voucherId = vid;
	}
	
	/**
	 * Read back through getNameSurname rather than a getter named after the field.
	 */
	public void setMemberNameSurn(String names) {
		this.memberNameSurn = names;
	}
	
	public void setBdate(String bdate) {
		this.bdate = bdate; 
	}
	
	/**
	 * Paired with getCityName; setStateName likewise pairs with getStateName.
	 */
	public void setCityName(String cname) {
		this.city = cname;
	}
	
	public void setMemberGender(String gender) {
		this.gender = gender;
	}
	
	public void setFacebookId(String fbid) {
		this.facebookId = fbid;
	}
	
	public void setFacebookToken(String fbtoken) {
		this.facebookToken = fbtoken;
	}
	
	public void setPartnerCompany(String pcomp) {
		this.partnerCompany = pcomp;
	}

	public void setPartnerUsername(String puname) {
		this.partnerUsername = puname;
	}
	
	public void setQRString(String qstring) {
		this.qrString = qstring;
	}
	
	public void setUsedFlag(String uflag) {
		this.usedFlag = uflag;
	}

	public void setCurrentScan(String cscan) {
		this.currentScan = cscan;
	}
	
	public void setScanLimit(String slimit) {
		this.scanLimit = slimit;
	}
	
	public void setStateName(String sname) {
		this.state = sname;
	}
	
	public void setMobileNum(String mnum) {
		this.mobileNum = mnum;
	}
	
	public void setRefMemberId(String refmemid) {
		this.refMemId = refmemid;
	}
	
	public void setProductCode(String pcode) {
		this.productCode = pcode;
	}
	
	public void setCurrCode(String ccode) {
		this.currCode = ccode;
	}
	
	/**
	 * The amount is kept as text, so its format and its currency (see setCurrCode) are whatever
	 * the caller supplies.
	 */
	public void setAmount(String amount) {
		this.amount = amount;
	}
	
	public void setOrderId(String oid) {
		this.orderId = oid;
	}
	
	public void setProductName(String pname) {
		this.productName = pname;
	}
	
	public void setTransactionReference(String tref) {
		this.transactionReference = tref;
	}
	
	public void setRating(String rating) {
		this.rating = rating;
	}
	
	/**
	 * Read back through getCountry.
	 */
	public void setMemberCountry(String country) {
		this.country = country;
	}
	
	/**
	 * Stored in its own field, separate from the one setMemberPass fills, so a single message can
	 * carry both the old and the new password.
	 */
	public void setOldPass(String opass) {
		this.oldPass	 = opass;
	}
	
	public void setRoomNumber(String roomNum) {
		this.roomNumber = roomNum;
	}
	
	public void setDeviceID(String devID) {
		this.deviceID = devID;
	}
	
	public void setChannel(String channel) {
		this.channel = channel;
	}
	
	public void setSessionID(String sid) {
		this.sessionID = sid;
	}
	
	/**
	 * Read back through getMemberCardId, spelled with a lower-case d unlike this setter.
	 */
	public void setMemberCardID(String cid) {
		this.cardID = cid;
	}
	
	//getting fields
	public String getRequestTag() {
		// Returns the tag passed to the constructor or to setRequestTag.
		return this.requestTag;
	}
	
	public String getMemberId() {
		return this.memberID;
	}
	
	public String getMemberUN() {
		return this.memberUN;
	}
	
	public String getMemberEmail() {
		return this.memberEmail;
	}
	
	/**
	 * Returns the password exactly as it was set, with no masking.
	 */
	public String getMemberPass() {
		return this.password;
	}
	
	public String getServLink() {
		return this.servLink;
	}
	
	public String getGlobalMemId() {
		return this.globalMemberId;
	}
	
	public String getLocalMemId() {
		return this.localMemberId;
	}
	
	public String getCompanyCode() {
		return this.companyCode;
	}
	
	public String getAwardPointsBalance() {
		return this.awardPtsBln;
	}
	
	public String getCouponCode() {
		return this.couponCode;
	}
	
	public String getPromoCode() {
		return this.promoCode;
	}
	
	public String getRedemptionCode() {
		return this.redemptionCode;
	}
	
	public String getVoucherId() {
		return this.voucherId;
	}
	
	public String getNameSurname() {
		return this.memberNameSurn;
	}
	
	public String getBDate() {
		return this.bdate;
	}
	
	public String getCityName() {
		return this.city;
	}
	
	public String getMemberGender() {
		return this.gender;
	}
	
	public String getFacebookId() {
		return this.facebookId;
	}
	
	public String getFacebookToken() {
		return this.facebookToken;
	}
	
	public String getPartnerCompany() {
		return this.partnerCompany;
	}
	
	public String getPartnerUsername() {
		return this.partnerUsername;
	}
	
	public String getQRString() {
		return this.qrString;
	}
	
	public String getUsedFlag() {
		return this.usedFlag;
	}
	
	public String getCurrentScan() {
		return this.currentScan;
	}
	
	public String getScanLimit() {
		return this.scanLimit;
	}
	
	public String getStateName() {
		return this.state;
	}
	
	public String getMobileNum() {
		return this.mobileNum;
	}
	
	public String getRefMemberId() {
		return this.refMemId;
	}
	
	public String getProductCode() {
		return this.productCode;
	}
	
	public String getCurrCode() {
		return this.currCode;
	}
	
	public String getAmount() {
		return this.amount;
	}
	
	public String getOrderId() {
		return this.orderId;
	}
	
	public String getProductName() {
		return this.productName;
	}
	
	public String getTransactionReference() {
		return this.transactionReference;
	}
	
	public String getRating() {
		return this.rating;
	}
	
	public String getCountry() {
		return this.country;
	}
	
	public String getOldPass() {
		return this.oldPass;
	}
	
	public String getRoomNumber() {
		return this.roomNumber;
	}	
	
	public String getDeviceID() {
		return this.deviceID;
	}	
	
	public String getChannel() {
		return this.channel;
	}	
	
	public String getSessionID() {
		return this.sessionID;
	}	
	
	public String getMemberCardId() {
		return this.cardID;
	}	
}
