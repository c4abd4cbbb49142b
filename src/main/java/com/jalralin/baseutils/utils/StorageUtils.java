package com.jalralin.baseutils.utils;

/**
 * The editor's name for {@link StorageInfo}'s space checks.
 */
public class StorageUtils {

    public static long getAvailableBytes(String path) {
        return StorageInfo.getAvailableBytes(path);
    }

    public static boolean hasEnoughSpace(String path, long requiredMb) {
        return StorageInfo.hasEnoughSpace(path, requiredMb);
    }
}
