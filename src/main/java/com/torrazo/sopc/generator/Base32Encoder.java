package com.torrazo.sopc.generator;

import org.apache.commons.codec.binary.Base32;
import org.apache.commons.codec.digest.DigestUtils;

import java.util.Locale;

/**
 * Base-32 encoding of the MD5 digest of a string, used for short, file-name-safe hashes.
 */
public class Base32Encoder {

    /**
     * @param s the string to hash (UTF-8)
     * @return the base-32 MD5 of s in lower case, without padding, or null if s is null
     */
    public static String base32MD5(String s) {
        return base32MD5(s, Integer.MAX_VALUE);
    }

    /**
     * @param s the string to hash (UTF-8)
     * @param length the most characters to keep
     * @return the base-32 MD5 of s cut to length, or null if s is null
     */
    public static String base32MD5(String s, int length) {
        if (s == null) {
            return null;
        }
        // MD5 gives 16 bytes, which base-32 turns into 26 characters plus 6 '=' of padding.
        // Lower-casing with Locale.ROOT keeps the result the same under any default locale.
        String result = new Base32().encodeAsString(DigestUtils.md5(s)).replace("=", "").toLowerCase(Locale.ROOT);
        // Math.min keeps the cut within the 26 characters, so Integer.MAX_VALUE returns the whole
        // hash.
        return result.substring(0, Math.min(length, result.length()));
    }
}
