/*
 * Hashes a string with MD5 and returns the middle 16 characters of the uppercase hex digest.
 */
package com.ty.kobelco2.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5 {

    public static String Md5(String string) {
        byte[] hash;
        StringBuffer hexString = null;
        try {

            // getBytes uses the platform default charset, so the same text can hash differently if
            // that charset changes.
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes());

            hexString = new StringBuffer("");

            for (int i = 0; i < hash.length; i++) {
                int value = hash[i];
                // Java bytes are signed, so -1 becomes 255 ("ff"); values below 16 get a leading
                // zero, e.g. 5 becomes "05", keeping two hex digits per byte.
                if (value < 0) value += 256;
                if (value < 16) hexString.append("0");
                hexString.append(Integer.toHexString(value));
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // The 16-byte digest yields 32 hex characters, and indexes 8 to 23 keep 16 of them.
        return hexString.toString().toUpperCase().substring(8, 24);
    }

}
