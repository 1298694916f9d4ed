package com.tormeren.base.net;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encodes the phone number (or account) and the password of account requests as Base64 of their
 * UTF-8 bytes, which the server decodes.
 */
public final class RequestEncoder {

    private RequestEncoder() {
    }

    public static String encodePhone(String phone) {
        return base64(phone);
    }

    public static String encodePassword(String password) {
        return base64(password);
    }

    private static String base64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
