// Stand-in for the card-payment SDK (com.dalverel.techquest.vervepayment): the signed-in user, as
// the SDK's sign-in answers it (a Gson model; expires_in is in epoch seconds).
package com.dalverel.techquest.vervepayment.model;

public class User {

    private String access_token;
    private long expires_in;
    private String USER_EMAIL_ID;
    private String USER_VERIFIED_PHONE_ID;

    public User(String accessToken, long expiresIn, String emailId, String verifiedPhoneId) {
        access_token = accessToken;
        expires_in = expiresIn;
        USER_EMAIL_ID = emailId;
        USER_VERIFIED_PHONE_ID = verifiedPhoneId;
    }

    public String getAccess_token() {
        return access_token;
    }

    public long getExpires_in() {
        return expires_in;
    }

    public String getUSER_EMAIL_ID() {
        return USER_EMAIL_ID;
    }

    public String getUSER_VERIFIED_PHONE_ID() {
        return USER_VERIFIED_PHONE_ID;
    }
}
