// Stand-in for the card-payment SDK (com.dalverel.techquest.vervepayment): the body of a card
// payment (a Gson model).
package com.dalverel.techquest.vervepayment.model;

public class NewCardData {

    private String paymentCustomerNo;
    private String paymentItemCode;
    private String paymentMobileNo;
    private String secure;
    private int ttid;
    private String transactionAmount;
    private String pinData;

    public void setPaymentCustomerNo(String paymentCustomerNo) {
        this.paymentCustomerNo = paymentCustomerNo;
    }

    public void setPaymentItemCode(String paymentItemCode) {
        this.paymentItemCode = paymentItemCode;
    }

    public void setPaymentMobileNo(String paymentMobileNo) {
        this.paymentMobileNo = paymentMobileNo;
    }

    public void setSecure(String secure) {
        this.secure = secure;
    }

    public void setTtid(int ttid) {
        this.ttid = ttid;
    }

    public void setTransactionAmount(String transactionAmount) {
        this.transactionAmount = transactionAmount;
    }

    public void setPinData(String pinData) {
        this.pinData = pinData;
    }
}
