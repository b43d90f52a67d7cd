// Stand-in for the card-payment SDK (com.dalverel.techquest.vervepayment): the base of a step of
// the payment flow, run on the SDK's host screen, with its loading indicator.
package com.dalverel.techquest.vervepayment.base;

import android.app.ProgressDialog;

import com.dalverel.techquest.vervepayment.VervePayment;

public abstract class BaseActivity2 {

    private static ProgressDialog loading;

    private final VervePayment host;

    public BaseActivity2(VervePayment host) {
        this.host = host;
    }

    public abstract void checkLoginStatus();

    public void showLoading(String message, boolean cancelable) {
        hideLoading();
        loading = ProgressDialog.show(host, null, message, true, cancelable);
    }

    public static void hideLoading() {
        if (loading != null) {
            loading.dismiss();
            loading = null;
        }
    }
}
