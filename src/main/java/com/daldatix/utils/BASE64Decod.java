package com.daldatix.utils;

/**
 * Base64 encoding of request bodies.
 */
public class BASE64Decod {

    public static String encode(byte[] data) {
        return Base64.encode(data);
    }
}
