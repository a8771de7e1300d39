/*
 * Turns any string into a fixed-length lowercase hex text by digesting its UTF-8 bytes with MD5,
 * so equal input always yields equal output.
 */
package com.zalnorio.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashing of text, used for file names made from urls or other free text.
 */
public class HashUtils {

    /**
     * MD5 of the UTF-8 bytes as 32 lowercase hex digits, e.g. "abc" gives
     * "900150983cd24fb0d6963f7d28e17f72". The result is safe as a file name.
     */
    public static String hash(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // A null text throws NullPointerException here, which the catch below does not handle.
            byte[] bytes = digest.digest(text.getBytes("UTF-8"));
            // Each digest byte becomes two hex digits, so the 16 MD5 bytes make 32 characters.
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // High nibble first; the mask drops sign extension, e.g. byte -16 shifts to -1,
                // masks to 15 and prints 'f', then its low nibble 0 prints '0'.
                sb.append(Character.forDigit((b >> 4) & 0xF, 16));
                sb.append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // MD5 and UTF-8 are always present on Android
            throw new IllegalStateException(e);
        }
    }
}
