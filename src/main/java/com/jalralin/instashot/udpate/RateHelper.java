/*
 * Decides whether to show a rating prompt. It combines a "rateControl" mode from ConfigUtils with
 * a pair of save-count thresholds from remote config, cached in AppPreferences. It also uses the
 * stored shared count, the rated flag and locale-based blocks. shouldShowRate checks blocks first,
 * then mode 3 fires only at exact threshold counts. Every other mode fires once the shared count
 * reaches the first threshold, while the stored rate count is below 2. shouldPromptRate applies a
 * looser test one count earlier.
 */
package com.jalralin.instashot.udpate;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.jalralin.baseutils.utils.DeviceUtils;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.remote.AppRemoteConfig;
import com.jalralin.utils.ConfigUtils;

import java.util.Locale;

public class RateHelper {

  // Rate control mode from config, defaults to 2 when missing or invalid
  public static int getRateControl(Context context) {
    String rateControlString = ConfigUtils.getStringValue(context, "rateControl",
        null);
    if (rateControlString != null) {
      try {
        // For example "3" gives 3, while "abc" falls back to 2.
        return Integer.parseInt(rateControlString);
      } catch (Exception e) {
        e.printStackTrace();
        return 2;
      }
    }
    return 2;
  }

  public static boolean isRateControlThree(Context context) {
    return getRateControl(context) == 3;
  }

  public static boolean isRateControlTwo(Context context) {
    return getRateControl(context) == 2;
  }

  public static boolean isRateControlFour(Context context) {
    return getRateControl(context) == 4;
  }

  public static boolean shouldShowRate(Context context) {
    if (isRateBlocked(context)) {
      return false;
    }
    // Only mode 3 has its own rule; modes 2, 4 and any other value take the early path.
    if (isRateControlThree(context)) {
      return isRateCountMatch(context);
    } else {
      return shouldPromptRateEarly(context);
    }
  }

  public static boolean shouldPromptRate(Context context) {
    // In mode 3 with thresholds {3, 10} and not rated, counts 2 through 10 return true. 1 is too
    // low, and 11 is past the second threshold.
    if (isRateControlThree(context)) {
      int[] rateCounts = getRateCounts(context);
      if (!AppPreferences.isRated(context)
          && AppPreferences.getSharedCount(context) <= rateCounts[1]) {
        return AppPreferences.getSharedCount(context) >= rateCounts[0] - 1
            || AppPreferences.getSharedCount(context) >= rateCounts[1] - 1;
      } else {
        return false;
      }
    } else {
      int[] rateCounts = getRateCounts(context);
      // In other modes, thresholds {3, 10} return true from count 2 upward until the user has
      // rated.
      return AppPreferences.getSharedCount(context) >= rateCounts[0] - 1
          && !AppPreferences.isRated(context);
    }
  }

  public static boolean shouldPromptRateEarly(Context context) {
    int[] rateCounts = getRateCounts(context);
    int rateCount = AppPreferences.getRateCount(context);
    // With first threshold 3, a count of 3 or more passes while the stored rate count is 0 or 1.
    return !AppPreferences.isRated(context)
        && rateCount < 2
        && AppPreferences.getSharedCount(context) >= rateCounts[0];
  }

  // Remote values win and are cached locally; otherwise the cached values are used
  public static int[] getRateCounts(Context context) {
    // The result always has exactly two entries: first and second threshold.
    int[] rateStatus = new int[2];
    int[] remoteRateStatus = AppRemoteConfig.getInstance(context)
        .getIntArray("rate_after_save_count");
    // A remote array of any other length, or none, falls back to the last cached pair.
    if (remoteRateStatus != null
        && remoteRateStatus.length == 2) {
      rateStatus[0] = remoteRateStatus[0];
      rateStatus[1] = remoteRateStatus[1];
      AppPreferences.setFirstRateAfterSaveCount(context, rateStatus[0]);
      AppPreferences.setSecondRateAfterSaveCount(context, rateStatus[1]);
    } else {
      rateStatus[0] = AppPreferences.getFirstRateAfterSaveCount(context);
      rateStatus[1] = AppPreferences.getSecondRateAfterSaveCount(context);
    }

    return rateStatus;
  }

  public static boolean isRateCountMatch(Context context) {
    int[] rateCounts = getRateCounts(context);
    boolean isRated =
        !AppPreferences.isRated(context)
            && AppPreferences.getSharedCount(context) <= rateCounts[1];
    // Only exact matches fire, e.g. with {3, 10} counts 3 and 10 return true but 4 through 9 do
    // not.
    if (isRated) {
      return AppPreferences.getSharedCount(context) == rateCounts[0]
          || AppPreferences.getSharedCount(context) == rateCounts[1];
    }
    return false;
  }

  public static boolean isRateBlocked(Context context) {
    // A device without rating support is always blocked.
    if (!DeviceUtils.isRateSupported()) {
      return true;
    }
    // An "ID" default country blocks only when the config also reports the Indonesia region.
    if (isIndonesiaLocale(Locale.getDefault())) {
      if (ConfigUtils.isIndonesiaRegion(context)) {
        return true;
      }
    }
    // The app's resource locale is checked separately from the default locale.
    Configuration config = context.getResources().getConfiguration();
    if (config != null) {
      boolean isIndonesianLanguage = isIndonesianLanguage(config.locale);
      if (isIndonesianLanguage && ConfigUtils.isIndonesianLocaleSet(context)) {
        return true;
      }
    }
    return false;
  }

  private static boolean isIndonesiaLocale(Locale locale) {
    if (locale != null) {
      try {
        String countryCode = locale.getCountry();
        if (!TextUtils.isEmpty(countryCode) && countryCode.equalsIgnoreCase("ID")) {
          return true;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return false;
  }

  private static boolean isIndonesianLanguage(Locale locale) {
    if (locale != null) {
      try {
        String language = locale.getLanguage();
        // Matches any language code starting with "in", which includes Java's legacy code "in" for
        // Indonesian.
        if (!TextUtils.isEmpty(language) && language.toLowerCase().startsWith("in")) {
          return true;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return false;
  }
}
