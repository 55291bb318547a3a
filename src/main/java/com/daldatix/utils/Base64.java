/*
 * Turns bytes into Base64 text and back, and encrypts or decrypts byte arrays with AES;
 * AppTestBase.reply encrypts data first and then Base64-encodes it to build a reply body.
 */
package com.daldatix.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Base64 decoding and the AES (ECB, PKCS5 padding) used for request and response bodies. Plain
 * JVM code, so the stand-in server uses the same class.
 */
public class Base64 {

    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    public static byte[] decode(String text) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // buffer gathers 6-bit values, and bits counts those not yet written out.
        int buffer = 0, bits = 0;
        for (char c : text.toCharArray()) {
            int value = ALPHABET.indexOf(c);
            if (value < 0) {
                continue; // padding and line breaks
            }
            buffer = (buffer << 6) | value;
            bits += 6;
            if (bits >= 8) {
                bits -= 8;
                // For "QQ==": Q is 16, so after two letters buffer is 1040 with 12 bits, and (1040
                // >> 4) & 0xff gives byte 65; the leftover 4 bits and the '=' signs add nothing.
                out.write((buffer >> bits) & 0xff);
            }
        }
        return out.toByteArray();
    }

    static String encode(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i += 3) {
            int n = (data[i] & 0xff) << 16;
            if (i + 1 < data.length) n |= (data[i + 1] & 0xff) << 8;
            if (i + 2 < data.length) n |= data[i + 2] & 0xff;
            // Each 3-byte group becomes 4 letters from its 24 bits, and a short last group pads
            // with '='. Byte 65 alone gives "QQ==", the reverse of the decode example.
            sb.append(ALPHABET.charAt((n >> 18) & 63)).append(ALPHABET.charAt((n >> 12) & 63));
            sb.append(i + 1 < data.length ? ALPHABET.charAt((n >> 6) & 63) : '=');
            sb.append(i + 2 < data.length ? ALPHABET.charAt(n & 63) : '=');
        }
        return sb.toString();
    }

    public static byte[] encrypt(byte[] data, byte[] key) throws Exception {
        return cipher(Cipher.ENCRYPT_MODE, key).doFinal(data);
    }

    public static byte[] decrypt(byte[] data, byte[] key) throws Exception {
        return cipher(Cipher.DECRYPT_MODE, key).doFinal(data);
    }

    /**
     * AES-128: the key's bytes are cut or zero-padded to 16.
     */
    private static Cipher cipher(int mode, byte[] key) throws Exception {
        byte[] aesKey = new byte[16];
        System.arraycopy(key, 0, aesKey, 0, Math.min(key.length, aesKey.length));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(aesKey, "AES"));
        return cipher;
    }
}
