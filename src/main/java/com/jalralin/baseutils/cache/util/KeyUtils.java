package com.jalralin.baseutils.cache.util;

import com.jalralin.baseutils.utils.Md5Utils;

/**
 * Turns any text (a Uri, a path) into a key safe for a file name: its MD5 in hex.
 */
public class KeyUtils {

    public static String generateKey(String text) {
        return new Md5Utils().md5Hex(text);
    }
}
