/*
 * Answers device questions from three sources: Build version constants for release checks, system
 * services (ActivityManager, PackageManager and the system Resources) for memory, GL, installed
 * apps and screen size, and kernel files under /proc and /sys for the CPU name and frequency. Each
 * call queries afresh and keeps no state. Of these methods, only isRateSupported depends on the
 * app context held by AppConfig. The file readers fall back to Build.HARDWARE or 0 instead of
 * throwing.
 */
package com.jalralin.baseutils.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;

import com.jalralin.baseutils.AppConfig;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * What the device is and can do: Android release checks, CPU, memory, GL version, tablet size.
 */
public class DeviceUtils {

    public static boolean isJellyBeanOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isAtLeastLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isAtLeastOreo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * The beat marks play their preview through the Lollipop-era media APIs.
     */
    public static boolean isCompatible() {
        // This and supportsSaveLayerFlags are the Lollipop check (API 21) under other names.
        return isAtLeastLollipop();
    }

    /**
     * Canvas.saveLayerAlpha without save flags exists from Lollipop on.
     */
    public static boolean supportsSaveLayerFlags() {
        return isAtLeastLollipop();
    }

    /**
     * Before Android 4.3 there is no MediaMuxer, so transcode results are not reported.
     */
    public static boolean isTranscodeResultIgnored() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /**
     * Rating needs the Play Store app.
     */
    public static boolean isRateSupported() {
        Context context = AppConfig.getInstance().getContext();
        // Without an app context in AppConfig, packages cannot be queried, so rating counts as
        // unsupported.
        if (context == null) {
            return false;
        }
        try {
            // Only whether the package is installed matters; the returned info is discarded.
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isTablet() {
        // Uses the system Resources, so no Context is needed; smallestScreenWidthDp is the shorter
        // side in dp and does not change with orientation.
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * The "Hardware" line of /proc/cpuinfo, or Build.HARDWARE when there is none.
     */
    public static String getCpuName() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Each line holds a field name, a colon and a value, so the text after the first
                // colon is the name; a Hardware line without a colon is skipped.
                if (line.startsWith("Hardware")) {
                    int index = line.indexOf(':');
                    if (index >= 0) {
                        return line.substring(index + 1).trim();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached when the file has no usable Hardware line or cannot be read.
        return Build.HARDWARE != null ? Build.HARDWARE : "";
    }

    /**
     * Total RAM in bytes.
     */
    public static long getTotalMemory(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        // totalMem is the RAM the kernel can use, in bytes.
        return info.totalMem;
    }

    /**
     * Highest frequency of the first CPU in kHz, 0 when it cannot be read.
     */
    public static int getMaxCpuFreq() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
            String line = reader.readLine();
            // The file holds one number; an empty file gives 0 and non-numeric text falls through
            // to the catch.
            return line != null ? Integer.parseInt(line.trim()) : 0;
        } catch (IOException | NumberFormatException e) {
            return 0;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static int getCpuCores() {
        // The processors available to the virtual machine right now, which can be fewer than the
        // cores present.
        return Runtime.getRuntime().availableProcessors();
    }

    public static boolean isSupportGLES30(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = manager.getDeviceConfigurationInfo();
        // reqGlEsVersion keeps the major version in the upper 16 bits and the minor version in the
        // lower 16, so 0x30000 is 3.0 and 3.1 (0x30001) passes too.
        return info != null && info.reqGlEsVersion >= 0x30000;
    }
}
