// Stand-in for the card-payment SDK (com.dalverel.techquest.vervepayment): checks the values a
// payment is launched with.
package com.dalverel.techquest.vervepayment.util;

public class IntentValidator {

    /** All five values are present and the amount is a number. */
    public boolean validate(String clientId, String clientSecret, String customerId, String paymentCode, String amount) {
        for (String value : new String[] {clientId, clientSecret, customerId, paymentCode, amount}) {
            if (value == null || value.trim().isEmpty()) {
                return false;
            }
        }
        return amount.matches("\\d+(\\.\\d+)?");
    }
}
