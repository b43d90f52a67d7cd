// Stand-in for the card-payment SDK (com.dalverel.techquest.vervepayment), which no registry
// serves: the SDK's host screen, which routes the payment flow. Plain, as a billing service: the
// sign-in and phone screens of the SDK are not rebuilt, a toast says where the flow would go.
package com.dalverel.techquest.vervepayment;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.dalverel.techquest.payment.tasks.PaymentActivity;

public class VervePayment extends Activity {

    public void proceedToLogin() {
        Toast.makeText(this, "Sign in to pay by card", Toast.LENGTH_LONG).show();
    }

    public void proceedToVerifyPhoneNumber() {
        Toast.makeText(this, "Verify your phone number to pay by card", Toast.LENGTH_LONG).show();
    }

    public void proceedToPaymentMethods() {
        startActivity(new Intent(this, PaymentActivity.class));
    }
}
