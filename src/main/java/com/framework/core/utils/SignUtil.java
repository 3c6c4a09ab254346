package com.framework.core.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 接口签名.
 * <p>
 * text = secret + key1=value1 + key2=value2 + ... over every query parameter except "signature"
 * (decoded values, keys in ascending String order, no separators), e.g. secret "s" and
 * {accessKey=k, action=a, timestamp=1, version=2.0} give "saccessKey=kaction=atimestamp=1version=2.0";
 * signature = lowercase hex of HMAC-SHA256(key = secret, data = text), both UTF-8.
 * An empty secret (before login) gives "", and the request goes unsigned.
 */
public class SignUtil {

    public static String generateSignature(HashMap<String, Object> params, String secret) throws Exception {
        if (TextUtils.isEmpty(secret)) {
            return "";
        }
        StringBuilder text = new StringBuilder(secret);
        for (Map.Entry<String, Object> entry : new TreeMap<>(params).entrySet()) {
            if (!"signature".equals(entry.getKey())) {
                text.append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA256"));
        StringBuilder sign = new StringBuilder();
        for (byte b : mac.doFinal(text.toString().getBytes("UTF-8"))) {
            sign.append(String.format("%02x", b & 0xff));
        }
        return sign.toString();
    }
}
