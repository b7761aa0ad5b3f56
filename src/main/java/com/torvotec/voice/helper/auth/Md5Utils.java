/*
 * Hashes a string with MD5 and renders the 16-byte digest as 32 uppercase hexadecimal characters.
 * md5 passes the raw digest to toHex, and it returns an empty string if the platform has no MD5
 * provider.
 */
package com.torvotec.voice.helper.auth;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    private static final char[] hexChars = "0123456789ABCDEF".toCharArray();

    public static String md5(String str) {
        String hash = "";
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // getBytes() without a charset uses the platform default encoding, so the hash of
            // non-ASCII input depends on that encoding.
            byte[] mdBytes = md5.digest(str.getBytes());
            hash = toHex(mdBytes);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hash;
    }

    public static String toHex(byte[] bytes) {
        StringBuilder ret = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0x0f after the shift drops the sign bits. A byte of -1 (0xFF) therefore
            // gives index 15 twice, "FF".
            ret.append(hexChars[(b >> 4) & 0x0f]);
            ret.append(hexChars[b & 0x0f]);
        }
        return ret.toString();
    }

}
