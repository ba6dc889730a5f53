/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns 32 uppercase hex digits; checked
 * exceptions are rethrown unchecked.
 */
package com.elralio.framework.core.util;

import java.security.MessageDigest;

public class MD5 {
    /** 32 位大写 MD5 */
    public static String encrypt(String s) {
        try {
            byte[] b = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte x : b) {
                // %02X pads each byte to two digits, so 0x0A becomes 0A.
                sb.append(String.format("%02X", x & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
