package com.dalverel.techquest.payment.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalverel.techquest.payment.tasks.PaymentActivity;
import com.dalverel.techquest.payment.tasks.SessionChecker;
import com.dalverel.techquest.vervepayment.VervePayment;
import com.dalverel.techquest.vervepayment.model.User;
import com.dalverel.techquest.vervepayment.util.SessionStore;

import java.util.Date;

import mobile.lms.bplus.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.LoyaltyServer;

/**
 * An example host of the card-payment part, not a test: it launches a payment, applies the launch
 * intent through SessionChecker, stores a signed-in user and checks the login status, which opens
 * PaymentActivity. Then it pays there as a user would, with -Dcard, -Dpin, -Dexpiry=MM/YYYY, and
 * prints what the screen answers (the gateway stand-in declines). Run it with the README's command.
 */
@RunWith(AppTestRunner.class)
public class PaymentExample {

    @Test
    public void run() throws Exception {
        LoyaltyServer.start();
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), VervePayment.class)
                .putExtra("clientId", "IKIA-EXAMPLE").putExtra("clientSecret", "example-secret")
                .putExtra("customerId", "4000123").putExtra("paymentCode", "04201").putExtra("amount", "5000");
        VervePayment host = Robolectric.buildActivity(VervePayment.class, launch).setup().get();
        SessionChecker session = new SessionChecker(host);
        System.out.println("payment intent accepted: " + session.applyPaymentIntent(launch));

        SessionStore store = new SessionStore(host);
        store.setUser(new User("example-token", new Date().getTime() / 1000 + 3600, "ayse@example.com", "2348031234567"));
        store.setMobileNumber("2348031234567");
        session.checkLoginStatus();
        Intent next = shadowOf(host).getNextStartedActivity();
        System.out.println("login status leads to: " + next.getComponent().getShortClassName());

        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, next).setup().get();
        ViewGroup form = (ViewGroup) ((ViewGroup) payment.findViewById(android.R.id.content)).getChildAt(0);
        String[] expiry = System.getProperty("expiry", "09/2027").split("/");
        String[] typed = {System.getProperty("card", "5061020100000000094"), System.getProperty("pin", "1111"), expiry[0], expiry[1]};
        for (int i = 0; i < typed.length; i++) {
            ((EditText) form.getChildAt(i)).setText(typed[i]);
        }
        form.getChildAt(4).performClick();
        TextView result = (TextView) form.getChildAt(5);
        for (int i = 0; i < 100 && result.getText().length() == 0; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("payment screen says: " + result.getText());
        System.out.println("transaction result: " + session.takeTransactionResult());
    }
}
