package com.bririnex.phonetools;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Class with crypt utils.
 */
public class CryptUtils {

    private static char[] hextable = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };


    /**
     * Get a hexadecimal representation of a byte array.
     * @param digest Source byte array.
     * @return The hexadecimal representation of the source array.
     */
    public static String byteArrayToHex(byte[] digest) {
        // An empty array gives an empty string; each byte adds exactly two characters.
        String str = "";
        int b;
        for(int i = 0; i < digest.length; i++) {
            // Adding 0x100 and masking with 0xFF maps the signed byte to 0..255. For example, byte
            // -1 becomes 255 and prints "ff", high nibble first.
            b = 0xFF & (digest[i] + 0x100);
            str += hextable[(b >> 4) & 0x0F];
            str += hextable[b & 0x0F];
        }
        return str;
    }


    /**
     * Get a hexadecimal representation of the digest of the given string.
     * @param toDigest String to be digested.
     * @param algorithm The algorithm to be utilized.
     * @return The hexadecimal digest of the given string or the input string if the algorithm is not available.
     */
    public static String digest(String toDigest, String algorithm) {

        // declare variables
        MessageDigest     messageDigest;

        try {
            messageDigest = java.security.MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // On an unknown algorithm the input text comes back unchanged, and callers cannot
            // distinguish it from a digest.
            return toDigest;
        }

        // getBytes() uses the platform default charset, so non-ASCII input can digest differently
        // across charsets.
        byte[] bytes = toDigest.getBytes();
        messageDigest.update(bytes, 0, bytes.length);

        return byteArrayToHex(messageDigest.digest());

    }

    /**
     * Get a hexadecimal representation of the MD5 digest of the given string.
     * @param toDigest String to be digested.
     * @return The hexadecimal MD5 of the given string or the input string if the algorithm is not available.
     */
    public static String md5(String toDigest) {
        return digest(toDigest, "MD5");
    }
}
