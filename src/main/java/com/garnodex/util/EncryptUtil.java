/*
 * Hashes a string with SHA-256 and returns the digest as lower-case hex, turning a missing
 * algorithm or charset into an unchecked exception.
 */
package com.garnodex.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes for the gateway's signValue.
 */
public class EncryptUtil {

    /**
     * SHA-256 of the UTF-8 bytes of str, as lower-case hex (64 characters).
     */
    public String getSHA256Encrypt(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(str.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // b & 0xff turns the signed byte into 0..255 so %02x always gives two digits; e.g.
                // byte -1 becomes ff, not a sign-extended value.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
