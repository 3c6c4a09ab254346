package com.talmerex.live_session.util;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request signing: HMAC-SHA256 of the secret followed by the name=value pairs in alphabetical key
 * order, keyed by the secret, as lower-case hex.
 */
public class EncryptUtil {

    public static String hmacSHA256Encrypt(String text, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
        byte[] bytes = mac.doFinal(text.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * The secret itself and any signature already in the map are not signed.
     */
    public static String generateSignature(HashMap<String, Object> params, String secret) throws Exception {
        StringBuilder sb = new StringBuilder(secret);
        for (Map.Entry<String, Object> entry : new TreeMap<String, Object>(params).entrySet()) {
            if (!"accessSecret".equals(entry.getKey()) && !"signature".equals(entry.getKey())) {
                sb.append(entry.getKey()).append("=").append(entry.getValue());
            }
        }
        return hmacSHA256Encrypt(sb.toString(), secret);
    }
}
