/*
 * Sends one "Upgrade"/"Success" event under the "UpdateManager" tag to both the general analytics
 * logger and Firebase.
 */
package com.jalralin.instashot.udpate;

import android.content.Context;

import com.jalralin.utils.AnalyticsLogger;

public class UpgradeReporter {

  public static void reportUpgradeSuccess(Context context) {
    AnalyticsLogger.logEvent(context, getEventTag(), "Upgrade", "Success");
    AnalyticsLogger.logFirebaseEvent(context, getEventTag(), "Upgrade", "Success");
  }

  private static String getEventTag() {
    return "UpdateManager";
  }

}
