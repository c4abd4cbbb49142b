/*
 * Reports whether playback can run on this device, and turns numeric result codes into short names
 * for logs or messages. checkPlayerSupport gives a status code from the platform level and the
 * native library state. getErrorMessage maps a fixed set of codes to names. The two methods share
 * no state and can be called in any order.
 */
package com.jalralin.utils;

import android.content.Context;
import android.os.Build;

import com.jalralin.instashot.player.LibraryLoader;

public class PlayerUtils {

    private static Boolean sSupportChecked = false;

    /**
     * The checks run in order, so below API 14 the result is -1 even when the libraries are
     * loaded; -2 means LibraryLoader.isLoaded() is false, and 1 means both checks passed.
     */
    public static int checkPlayerSupport(Context context) {
        if (Build.VERSION.SDK_INT < 14) return -1;
        else if (!LibraryLoader.isLoaded())
            return -2;
        else
            return 1;
    }

    /**
     * The result is never null: a listed code such as 4355 gives "FailedToLoadLibs", and any other
     * value, for example 3, falls to the default branch and gives "Unknown_3".
     */
    public static String getErrorMessage(int errorCode) {
        String errorMessage;

        switch (errorCode) {
            case 1:
                errorMessage = "NoError";
                break;
            case 2:
                errorMessage = "SavedAlready";
                break;
            case 4352:
                errorMessage = "FailedToConvertUri";
                break;
            case 4353:
                errorMessage = "FailedToGetVideoInfo";
                break;
            case 4354:
                errorMessage = "InvalidParam";
                break;
            case 4355:
                errorMessage = "FailedToLoadLibs";
                break;
            case 4356:
                errorMessage = "CrashedWhenGetVideoInfo";
                break;
            case 4608:
                errorMessage = "FailedToCreateTextImage";
                break;
            case 4609:
                errorMessage = "NoVideoStream";
                break;
            case 4610:
                errorMessage = "ErrorVideoSize";
                break;
            case 4864:
                errorMessage = "ServiceCrashed";
                break;
            case 4865:
                errorMessage = "ServiceWasKilled";
                break;
            case 4867:
                errorMessage = "NativeCrashWithoutJavaCall";
                break;
            case 4868:
                errorMessage = "NoSpace";
                break;
            case -201:
                errorMessage = "NeedToSave";
                break;
            default:
                errorMessage = "Unknown_" + errorCode;
                break;
        }

        return errorMessage;
    }
}
