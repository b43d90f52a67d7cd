/*
 * Collects a card number, PIN and expiry month and year in a form built in code, then starts a
 * CardPaymentTask with this activity. That task reaches the inputs and url through this activity's
 * fields. onCreate reads PaymentConfig for the gateway url and the Pay label, so PaymentConfig
 * must be filled before the screen opens. Each click copies the inputs into the fields and then
 * starts a fresh task. showResult reports an outcome on screen. finishPayment stores
 * PAYMENT_SUCCESSFUL in SessionStore, where SessionChecker.takeTransactionResult reads it, and
 * closes the screen.
 */
package com.dalverel.techquest.payment.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalverel.techquest.vervepayment.util.PaymentConfig;
import com.dalverel.techquest.vervepayment.util.SessionStore;

/**
 * Card payment screen: the card number, PIN and expiry month and year entered here are paid with
 * CardPaymentTask at the gateway of PaymentConfig.baseUrl. A successful payment is stored for
 * SessionChecker.takeTransactionResult and closes the screen.
 */
public class PaymentActivity extends Activity implements View.OnClickListener {

    /**
     * Application context, replaced on every onCreate, so it outlives any one screen.
     */
    static Context context;
    static String TAG = "PaymentActivity";

    /** The result finishPayment stores. */
    static final int PAYMENT_SUCCESSFUL = 1;

    /**
     * Set by onClick just before each task starts. pan is cardNumber with every non-digit removed;
     * url is fixed in onCreate.
     */
    String expiryYear, expiryMonth, pin, pan, cardNumber, url;

    EditText etCardNumber, etPin, etExpiryMonth, etExpiryYear;
    Button btPay;
    TextView tvResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
        url = PaymentConfig.baseUrl + "/api/v1/payments/cards";

        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(24, 24, 24, 24);
        // Children are added in a fixed order: the four inputs are children 0 to 3, the button is
        // 4 and the result text is 5. Code that finds the views by position relies on this order.
        etCardNumber = field(form, "Card number", InputType.TYPE_CLASS_NUMBER);
        // The password variation masks the PIN as it is typed.
        etPin = field(form, "PIN", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        etExpiryMonth = field(form, "Expiry month (MM)", InputType.TYPE_CLASS_NUMBER);
        etExpiryYear = field(form, "Expiry year (YYYY)", InputType.TYPE_CLASS_NUMBER);
        btPay = new Button(this);
        // The amount is read once here, so a later change to PaymentConfig.amount shows only on a
        // new screen.
        btPay.setText("Pay " + PaymentConfig.amount);
        btPay.setOnClickListener(this);
        form.addView(btPay);
        tvResult = new TextView(this);
        form.addView(tvResult);
        setContentView(form);
    }

    /**
     * Adds the new field to the end of the form, so the call order in onCreate sets the child
     * positions.
     */
    private EditText field(LinearLayout form, String hint, int inputType) {
        EditText field = new EditText(this);
        field.setHint(hint);
        field.setInputType(inputType);
        form.addView(field);
        return field;
    }

    @Override
    public void onClick(View v) {
        cardNumber = etCardNumber.getText().toString().trim();
        // For example, "5061 0201 0000 0000 094" becomes "5061020100000000094".
        pan = cardNumber.replaceAll("\\D", "");
        // Unlike the other inputs, the PIN is taken untrimmed.
        pin = etPin.getText().toString();
        expiryMonth = etExpiryMonth.getText().toString().trim();
        expiryYear = etExpiryYear.getText().toString().trim();
        // Clears the last outcome, so an empty result view means no answer has come yet for this
        // click.
        tvResult.setText("");
        // An AsyncTask runs only once, so every click needs a new one.
        new CardPaymentTask(this).execute();
    }

    void showResult(String result) {
        tvResult.setText(result);
        // The outcome is shown twice: in the result view, which stays, and in a toast.
        Toast.makeText(this, result, Toast.LENGTH_LONG).show();
    }

    void finishPayment() {
        // The stored result is read once: a second takeTransactionResult gives 0.
        new SessionStore(this).setTransactionResult(PAYMENT_SUCCESSFUL);
        finish();
    }
}
