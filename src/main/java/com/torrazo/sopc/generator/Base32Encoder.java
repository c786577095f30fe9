package com.torrazo.sopc.generator;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Base-32 encoding of the MD5 digest of a string, used for short, file-name-safe hashes.
 */
public class Base32Encoder {

    private static final char[] ALPHABET = "abcdefghijklmnopqrstuvwxyz234567".toCharArray();

    /**
     * @param s the string to hash (UTF-8)
     * @return the base-32 MD5 of s (26 characters), or null if s is null
     */
    public static String base32MD5(String s) {
        if (s == null) {
            return null;
        }
        return encode(md5(s));
    }

    /**
     * @param s the string to hash (UTF-8)
     * @param length the most characters to keep
     * @return the base-32 MD5 of s cut to length, or null if s is null
     */
    public static String base32MD5(String s, int length) {
        String result = base32MD5(s);
        if (result != null && length >= 0 && length < result.length()) {
            result = result.substring(0, length);
        }
        return result;
    }

    private static byte[] md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return digest.digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("MD5 is not available", e);
        }
    }

    private static String encode(byte[] bytes) {
        StringBuilder result = new StringBuilder((bytes.length * 8 + 4) / 5);
        int buffer = 0;
        int bitCount = 0;
        for (byte b : bytes) {
            buffer = (buffer << 8) | (b & 0xff);
            bitCount += 8;
            while (bitCount >= 5) {
                bitCount -= 5;
                result.append(ALPHABET[(buffer >> bitCount) & 0x1f]);
            }
        }
        if (bitCount > 0) {
            result.append(ALPHABET[(buffer << (5 - bitCount)) & 0x1f]);
        }
        return result.toString();
    }
}
