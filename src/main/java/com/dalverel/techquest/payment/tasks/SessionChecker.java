/*
 * Decides where a payment flow starts and loads the launch parameters it needs. applyPaymentIntent
 * copies validated intent extras into static PaymentConfig fields, which CardPaymentTask later
 * reads for credentials and amount. checkLoginStatus inspects the stored User and routes the
 * VervePayment host to login, phone verification or payment methods. takeTransactionResult reads
 * the last stored result and clears it.
 */
package com.dalverel.techquest.payment.tasks;

import android.content.Intent;
import android.util.Log;

import com.dalverel.techquest.vervepayment.VervePayment;
import com.dalverel.techquest.vervepayment.base.BaseActivity2;
import com.dalverel.techquest.vervepayment.util.IntentValidator;
import com.dalverel.techquest.vervepayment.util.PaymentConfig;
import com.dalverel.techquest.vervepayment.util.SessionStore;
import com.dalverel.techquest.vervepayment.model.User;

import java.util.Date;

public class SessionChecker extends BaseActivity2
{

    /**
     * Static, so each new SessionChecker replaces the host seen by every instance; the constructor
     * also passes it to BaseActivity2.
     */
    private static VervePayment vervePayment;

    public SessionChecker(VervePayment vervePayment)
    {
        super(vervePayment);
        this.vervePayment = vervePayment;
    }

    /*
     * Reads the stored transaction result and resets it to zero
     */
    public int takeTransactionResult()
    {
        SessionStore store = new SessionStore(this.vervePayment);
        int response = store.getTransactionResult();
        Log.d(this.getClass().getSimpleName(), "Transaction completed with value " + response);
        // Resetting after the read makes the result one-shot: a stored 1 is returned once, and a
        // second call returns 0.
        store.setTransactionResult(0);
        return response;
    }

    /*
     * Gets access token from session store and checks the
     * expiry date to confirm if there is a valid token
     * if there is no valid session the user is redirected to the login screen
     * else the user is redirected to the verify phone number screen
     * or, if the phone is verified, to the payment methods screen
     */
    @Override
    public void checkLoginStatus()
    {
        // Stays false unless a route is taken below, so a missing user or an invalid session falls
        // through to login.
        boolean loginSessionAvailable = false;

        showLoading("Loading ... ", false);

        SessionStore store = new SessionStore(this.vervePayment.getApplicationContext());
        User user = store.getUser();
        if (user != null)
        {
            String accessToken = user.getAccess_token();
            long expiryTime = user.getExpires_in();
            // Milliseconds divided by 1000 give seconds, so expires_in is compared as an absolute
            // time in seconds rather than as a duration from now.
            long currentTime = new Date().getTime() / 1000;
            String emailId = user.getUSER_EMAIL_ID();
            // All three must hold; a null token, a null email, or a current time equal to or past
            // the expiry counts as no session.
            if (accessToken != null && currentTime < expiryTime && emailId != null)
            {
                loginSessionAvailable = true;

                if (user.getUSER_VERIFIED_PHONE_ID() == null)
                {
                    this.vervePayment.proceedToVerifyPhoneNumber();
                }
                else
                {
                    this.vervePayment.proceedToPaymentMethods();
                }
            }
        }

        if (!loginSessionAvailable)
        {
            this.vervePayment.proceedToLogin();
        }


        // Runs after whichever proceed call was made, so the indicator covers only the time spent
        // in the routing calls.
        hideLoading();
    }


    /**
     * Returns false without touching PaymentConfig when the validator rejects the five string
     * extras. Otherwise it stores all five and picks the base URL.
     */
    public boolean applyPaymentIntent(Intent launchIntent) {

        String clientId = launchIntent.getStringExtra("clientId");
        String clientSecret = launchIntent.getStringExtra("clientSecret");
        String customerId = launchIntent.getStringExtra("customerId");
        String paymentCode = launchIntent.getStringExtra("paymentCode");
        String amount = launchIntent.getStringExtra("amount");
        // A missing isTestPayment extra defaults to true, so only an explicit false selects the
        // second host.
        boolean isTest = launchIntent.getBooleanExtra("isTestPayment", true);

        IntentValidator validator = new IntentValidator();

        if (!validator.validate(clientId, clientSecret, customerId, paymentCode, amount)) {
            return false;
        }

        PaymentConfig.clientId = clientId;
        PaymentConfig.clientSecret = clientSecret;
        PaymentConfig.customerId = customerId;
        PaymentConfig.paymentCode = paymentCode;
        PaymentConfig.amount = amount;

        if (isTest) {

            PaymentConfig.baseUrl = "https://sandbox.dalverel.com";
        }
        else {
            PaymentConfig.baseUrl = "https://saturn.dalverel.com";
        }
        return true;
    }
}
