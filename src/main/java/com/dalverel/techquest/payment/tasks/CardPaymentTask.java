/*
 * Submits one card payment off the UI thread and reports the outcome back to the payment screen.
 * doInBackground hands off to processPayment. processPayment reads card details from the owning
 * PaymentActivity and amount and credentials from static PaymentConfig, encrypts the PIN and a
 * secure block with a key made for this call, and POSTs a NewCardData JSON body. Every path
 * returns a message string, and a 201 or 204 also sets transactionSucceeded. showResult, called
 * from onPostExecute, reads that flag to decide whether to finish the payment. PaymentConfig must
 * already be filled, as applyPaymentIntent does, before execute is called.
 */
package com.dalverel.techquest.payment.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.dalverel.techquest.vervepayment.api.ApiTemplate;
import com.dalverel.techquest.vervepayment.base.BaseActivity2;
import com.dalverel.techquest.vervepayment.util.ErrorMessages;
import com.dalverel.techquest.vervepayment.util.PaymentConfig;
import com.dalverel.techquest.vervepayment.util.PinCipher;
import com.dalverel.techquest.vervepayment.util.SessionStore;
import com.dalverel.techquest.vervepayment.model.NewCardData;
import com.dalverel.techquest.vervepayment.model.QTRequestErrors;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;

class CardPaymentTask extends AsyncTask <String, Void, String>
{
    /**
     * Written on the worker thread by processPayment and read later on the UI thread in
     * showResult. AsyncTask makes doInBackground's writes visible to onPostExecute.
     */
    private boolean transactionSucceeded = false;

    /**
     * Supplies the card number, PAN, PIN, expiry and URL for the request, and receives the result
     * and finish calls.
     */
    final PaymentActivity paymentActivity;

    private Gson gson = new Gson();
    /**
     * Starts as an empty instance, so a path that never assigns it, such as a non-HTTP exception,
     * still passes ErrorMessages.describe this value.
     */
    private QTRequestErrors requestErrors = new QTRequestErrors();

    public CardPaymentTask(PaymentActivity paymentActivity)
    {
        this.paymentActivity = paymentActivity;
    }

    @Override
    protected String doInBackground(String... params) {
        // Runs on the worker thread; the returned string becomes the argument of onPostExecute.
        return processPayment(params);
    }

    protected void onPostExecute(String result) {
        showResult(result);
    }

    protected String processPayment(String... vals)
    {
        // The context comes from a static on PaymentActivity, not from the instance held in this
        // task.
        SessionStore store = new SessionStore(PaymentActivity.context);

        try {

            // Puts the last two characters of the year before the month, e.g. year "2027" and
            // month "05" give "2705". A year shorter than two characters makes substring throw,
            // and the generic catch below turns that into the default error message.
            String expYear = paymentActivity.expiryYear.substring(paymentActivity.expiryYear.length() - 2);
            String expMonth = paymentActivity.expiryMonth;
            String expiryDate = expYear + expMonth;

            PinCipher pinCipher = new PinCipher();

            // One key per payment: the same key encrypts the PIN and is passed twice to
            // encryptSecureData, so every encrypted part of this request shares it.
            byte[] symmetricKey = pinCipher.generateKey();

            Log.d(PaymentActivity.TAG, "Expiry Date=" + expiryDate);

            String encryptedPin = pinCipher.encryptPin(paymentActivity.pin, paymentActivity.pan, expiryDate, symmetricKey);

            String phoneNumber = store.getMobileNumber();

            //replace with local number, starting with zero
            String correctedNumber = phoneNumber;
            // Example: a stored "2348000000000" becomes "08000000000"; a number without the prefix
            // is used unchanged.
            if (phoneNumber.startsWith("234"))
            {
                //replace the country code with zero
                String nationalNumber = phoneNumber.substring(3);
                correctedNumber = "0" + nationalNumber;
            }

            // The MAC data gets both the raw stored number and the local-format number, plus the
            // amount and the payment code as strings.
            String macData = pinCipher.buildMacData(phoneNumber, 2, String.valueOf(PaymentConfig.amount), correctedNumber, PaymentConfig.customerId, String.valueOf(PaymentConfig.paymentCode));

            Log.d(PaymentActivity.TAG, "Original MacData=" + macData);

            // The returned block is used twice below, as the body's secure field and as an input
            // when building the request headers.
            String encryptedMacData = pinCipher.encryptSecureData("009C7B3BA621A26C4B02F48CFC07EF6EE0AED8E12B4BD11C5CC0ABF80D5206BE69E1891E60FC88E2D565E2FABE4D0CF630E318A6C721C3DED718D0C530CDF050387AD0A30A336899BBDA877D0EC7C7C3FFE693988BFAE0FFBAB71B25468C7814924F022CB5FDA36E0D2C30A7161FA1C6FB5FBD7D05ADBEF7E68D48F8B6C5F511827C4B1C5ED15B6F20555AFFC4D0857EF7AB2B5C18BA22BEA5D3A79BD1834BADB5878D8C7A4B19DA20C1F62340B1F7FBF01D2F2E97C9714A9DF376AC0EA58072B2B77AEB7872B54A89667519DE44D0FC73540BEEAEC4CB778A45EEBFBEFE2D817A8A8319B2BC6D9FA714F5289EC7C0DBC43496D71CF2A642CB679B0FC4072FD2CF", "010001",
                    symmetricKey, symmetricKey, this.paymentActivity.cardNumber, macData);

            NewCardData cardData = new NewCardData();
            cardData.setPaymentCustomerNo(PaymentConfig.customerId);
            cardData.setPaymentItemCode(String.valueOf(PaymentConfig.paymentCode));

            // Repeats the correctedNumber conversion, so the body and the MAC data carry the same
            // local-format number.
            cardData.setPaymentMobileNo(phoneNumber.startsWith("234") ? "0" + phoneNumber.substring(3) : phoneNumber);
            cardData.setSecure(encryptedMacData);
            cardData.setTtid(2);
            cardData.setTransactionAmount(String.valueOf(PaymentConfig.amount));
            cardData.setPinData(encryptedPin); //encrypted pin

            // Client id and secret come from PaymentConfig, so applyPaymentIntent must have
            // succeeded before this task runs.
            ApiTemplate apiTemplate = new ApiTemplate(PaymentActivity.context, PaymentConfig.clientId, PaymentConfig.clientSecret);

            HttpHeaders headers = apiTemplate.buildHeaders(paymentActivity.url, "POST",
                    encryptedMacData, "VVC");
            headers.setContentType(MediaType.APPLICATION_JSON);

            Log.d(PaymentActivity.TAG, gson.toJson(cardData));

            HttpEntity<NewCardData> request = new HttpEntity<NewCardData>(cardData, headers);


            // The Gson converter lets the NewCardData entity be written as JSON, and the String
            // converter lets the response body be read as the String type asked for in exchange.
            apiTemplate.getMessageConverters().add(new GsonHttpMessageConverter());
            apiTemplate.getMessageConverters().add(new StringHttpMessageConverter());
            ResponseEntity<String> response = apiTemplate.exchange(paymentActivity.url, HttpMethod.POST, request, String.class);


            Log.d(PaymentActivity.TAG, "Response code=" + response.getStatusCode());

            // Success depends only on the status's string form being "201" or "204". Any other
            // status that arrives without an exception, such as 200, gets the retry message and
            // leaves transactionSucceeded false.
            if (response.getStatusCode().toString().equals("201") || response.getStatusCode().toString().equals("204"))
            {
                this.transactionSucceeded = true;
                return "Transaction successful";
            }
            else
            {
                return "An error occurred. Please try again";
            }
        }
        catch (HttpClientErrorException exception)
        {

            exception.printStackTrace();
            try {
                // Maps the error body onto QTRequestErrors; if it is not valid JSON the parse
                // exception is caught and requestErrors keeps its previous value.
                requestErrors = gson.fromJson(exception.getResponseBodyAsString(), QTRequestErrors.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }


            Log.e(PaymentActivity.TAG, exception.getResponseBodyAsString());
        }
        catch (HttpServerErrorException exception)
        {
            exception.printStackTrace();
            Log.e(PaymentActivity.TAG, exception.getResponseBodyAsString());
            try {
                requestErrors = gson.fromJson(exception.getResponseBodyAsString(), QTRequestErrors.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }
        catch (Exception exception){
            // Any other failure, including the substring and encryption steps, leaves
            // requestErrors as it was.
            exception.printStackTrace();
        }
        // Reached only after a caught exception, since both status branches return earlier.
        return ErrorMessages.describe(requestErrors);
    }


    /**
     * Runs on the UI thread through onPostExecute. The loading indicator is hidden first; both
     * branches show the message, and only a succeeded transaction also calls finishPayment.
     */
    protected void showResult(String result)
    {

        BaseActivity2.hideLoading();
        if (this.transactionSucceeded)
        {
            paymentActivity.showResult(result);
            paymentActivity.finishPayment();
        }
        else
        {
            paymentActivity.showResult(result);
        }
    }

}
