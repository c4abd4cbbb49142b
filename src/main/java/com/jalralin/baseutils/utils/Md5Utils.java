/*
 * Computes an MD5 digest of a string and renders it as lowercase hex, two characters per byte.
 */
package com.jalralin.baseutils.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    public String md5Hex(String input) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset. The method returns "" when MD5 is
            // unavailable, and a 32-character hex string otherwise.
            md5.update(input.getBytes(), 0, input.getBytes().length);
            return toHexString(md5.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    public String toHexString(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer(data.length * 2);
        for (int i = 0; i < data.length; i++) {
            appendHexByte(sb, data[i]);
        }
        return sb.toString();
    }

    private void appendHexByte(StringBuffer sb, byte b) {
        // The high nibble is written first. Masking with 0xf removes sign extension, so byte -1
        // (0xff) gives "ff" and 0x0a gives "0a".
        sb.append("0123456789abcdef".charAt((b >> 4) & 0xf))
                .append("0123456789abcdef".charAt(b & 0xf));
    }
}
