package com.lenovo.tv.utils;

import com.lenovo.tv.constant.Constants;

import net.valnerel.cmapi.util.MD5Utils;

import java.security.SecureRandom;

/**
 * Request signing for the cloud: every signed call sends a fresh nonce and sign = sign(nonce).
 */
public class VerifyUtils {
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * A fresh nonce of six digits, 100000 to 999999.
     */
    public static String random() {
        return String.valueOf(100000 + RANDOM.nextInt(900000));
    }

    /**
     * Lower-case hex MD5 of nonce followed by Constants.APP_KEY. The key itself never travels;
     * the server computes the same digest to check the request.
     */
    public static String sign(String nonce) {
        return MD5Utils.encode(nonce + Constants.APP_KEY);
    }
}
