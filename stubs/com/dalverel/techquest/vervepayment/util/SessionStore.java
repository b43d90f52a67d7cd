// Stand-in for the card-payment SDK (com.dalverel.techquest.vervepayment): what the SDK keeps
// between screens, in SharedPreferences: the signed-in user, the mobile number and the result of
// the last transaction.
package com.dalverel.techquest.vervepayment.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalverel.techquest.vervepayment.model.User;
import com.google.gson.Gson;

public class SessionStore {

    private final SharedPreferences preferences;

    public SessionStore(Context context) {
        preferences = context.getSharedPreferences("VERVE_SESSION", Context.MODE_PRIVATE);
    }

    public User getUser() {
        return new Gson().fromJson(preferences.getString("user", null), User.class);
    }

    public void setUser(User user) {
        preferences.edit().putString("user", new Gson().toJson(user)).commit();
    }

    public String getMobileNumber() {
        return preferences.getString("mobileNumber", "");
    }

    public void setMobileNumber(String mobileNumber) {
        preferences.edit().putString("mobileNumber", mobileNumber).commit();
    }

    public int getTransactionResult() {
        return preferences.getInt("transactionResult", 0);
    }

    public void setTransactionResult(int result) {
        preferences.edit().putInt("transactionResult", result).commit();
    }
}
