/*
 * Hashes a string with the platform's MD5 MessageDigest, then writes each of the 16 digest bytes
 * as two hex digits, high nibble first.
 */
package com.fenrebex.sdk.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Utils {

    private Md5Utils() {
    }

    // The MD5 of the UTF-8 bytes of s, as 32 lower-case hex digits.
    public static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            // 32 is the exact final length: 16 bytes times two digits each.
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                // The & 0xf masks drop the sign Java bytes carry: byte -1 (0xff) shifted right is
                // still -1, masked it is 15, so "ff" is appended and never a minus sign.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Turns the checked exception into an unchecked one, so callers need no try/catch.
            throw new IllegalStateException(e);
        }
    }
}
