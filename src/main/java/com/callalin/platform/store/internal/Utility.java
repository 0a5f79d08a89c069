package com.callalin.platform.store.internal;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class Utility {

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isNullOrEmpty(s);
    }

    public static String base64EncodeStr(String s) {
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * UTF-8 text of a base64 string. Null or undecodable input gives "", which then fails to parse
     * as JSON where callers expect it.
     */
    public static String base64DecodeStr(String s) {
        if (s == null) {
            return "";
        }
        try {
            return new String(Base64.decode(s, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
}
