package com.jalralin.baseutils.utils;

import android.util.Base64;

/**
 * Base64 text of bytes, with android.util.Base64 flags.
 */
public class Base64Encoder {

    public static String encode(byte[] data, int flags) {
        return Base64.encodeToString(data, flags);
    }
}
