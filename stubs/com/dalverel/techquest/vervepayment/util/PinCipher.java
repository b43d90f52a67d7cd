// Stand-in for the card-payment SDK (com.dalverel.techquest.vervepayment): the card data's
// cryptography, done with the JDK's ciphers.
package com.dalverel.techquest.vervepayment.util;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class PinCipher {

    /** A random double-length triple-DES key. */
    public byte[] generateKey() {
        byte[] key = new byte[16];
        new SecureRandom().nextBytes(key);
        return key;
    }

    /**
     * The ISO 9564 format 0 PIN block (the PIN field XOR the PAN field) and the card's expiry
     * (YYMM), encrypted with the key by triple DES, as hex.
     */
    public String encryptPin(String pin, String pan, String expiryDate, byte[] key) throws GeneralSecurityException {
        byte[] pinField = hex(("0" + pin.length() + pin + "FFFFFFFFFFFFFF").substring(0, 16));
        String digits = pan.replaceAll("\\D", "");
        byte[] panField = hex("0000" + digits.substring(digits.length() - 13, digits.length() - 1));
        byte[] block = new byte[16];
        for (int i = 0; i < 8; i++) {
            block[i] = (byte) (pinField[i] ^ panField[i]);
        }
        System.arraycopy(hex((expiryDate + "FFFFFFFFFFFF").substring(0, 16)), 0, block, 8, 8);
        byte[] tripleKey = new byte[24];
        System.arraycopy(key, 0, tripleKey, 0, 16);
        System.arraycopy(key, 0, tripleKey, 16, 8);
        Cipher des = Cipher.getInstance("DESede/ECB/NoPadding");
        des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(tripleKey, "DESede"));
        return toHex(des.doFinal(block));
    }

    /** The data the MAC is made of: its parts, joined. */
    public String buildMacData(String mobileNumber, int ttid, String amount, String localNumber, String customerId, String paymentCode) {
        return mobileNumber + ttid + amount + localNumber + customerId + paymentCode;
    }

    /**
     * The secure data: the PIN key, the card number and an HMAC-SHA256 of the MAC data (keyed with
     * the MAC key), encrypted with the gateway's RSA key of the given modulus and exponent, as hex.
     */
    public String encryptSecureData(String modulus, String exponent, byte[] pinKey, byte[] macKey, String cardNumber,
            String macData) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(macKey, "HmacSHA256"));
        ByteArrayOutputStream block = new ByteArrayOutputStream();
        block.write(pinKey, 0, pinKey.length);
        byte[] card = cardNumber.replaceAll("\\D", "").getBytes(StandardCharsets.US_ASCII);
        block.write(card, 0, card.length);
        byte[] digest = mac.doFinal(macData.getBytes(StandardCharsets.UTF_8));
        block.write(digest, 0, digest.length);
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(
                new RSAPublicKeySpec(new BigInteger(modulus, 16), new BigInteger(exponent, 16))));
        return toHex(rsa.doFinal(block.toByteArray()));
    }

    private static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    private static String toHex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02X", b));
        }
        return text.toString();
    }
}
