// Stand-in for the card-payment SDK (com.dalverel.techquest.vervepayment): the payment being made.
package com.dalverel.techquest.vervepayment.util;

public final class PaymentConfig {

    public static String clientId;
    public static String clientSecret;
    public static String customerId;
    public static String paymentCode;
    public static String amount;
    public static String baseUrl;

    private PaymentConfig() {
    }
}
