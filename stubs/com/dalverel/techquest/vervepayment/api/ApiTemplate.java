// Stand-in for the card-payment SDK (com.dalverel.techquest.vervepayment): Spring's RestTemplate,
// which signs the requests it sends to the payment gateway.
package com.dalverel.techquest.vervepayment.api;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Date;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.springframework.http.HttpHeaders;
import org.springframework.web.client.RestTemplate;

public class ApiTemplate extends RestTemplate {

    private final String clientId;
    private final String clientSecret;

    public ApiTemplate(Context context, String clientId, String clientSecret) {
        // Spring's default converters first: an answer read as a String is read as text
        super(true);
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    /**
     * Headers that sign a request: the client id, a timestamp, a nonce, and an HMAC-SHA256 with
     * the client secret of the method, the URL, the timestamp, the nonce and the body.
     */
    public HttpHeaders buildHeaders(String url, String method, String body, String scheme) {
        String timestamp = String.valueOf(new Date().getTime() / 1000);
        String nonce = UUID.randomUUID().toString().replace("-", "");
        HttpHeaders headers = new HttpHeaders();
        headers.set("Authorization", scheme + " " + Base64.encodeToString(clientId.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        headers.set("Timestamp", timestamp);
        headers.set("Nonce", nonce);
        headers.set("SignatureMethod", "HmacSHA256");
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(clientSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] signature = mac.doFinal((method + "&" + url + "&" + timestamp + "&" + nonce + "&" + body).getBytes(StandardCharsets.UTF_8));
            headers.set("Signature", Base64.encodeToString(signature, Base64.NO_WRAP));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        return headers;
    }
}
