/*
 * Shows the rating dialog and maps each of its four callbacks to an analytics event. Start, finish
 * and ready also mark the app as rated, and finish and ready then open the feedback screen.
 */
package com.jalralin.utils;

import com.jalralin.instashot.BaseActivity;
import com.jalralin.instashot.data.AppPreferences;
import com.dalrarix.lib.RateUsDialog;
import com.dalrarix.lib.listener.StateListener;

public class RateUsHelper {

    public static void showRateDialog(final BaseActivity activity) {
        RateUsDialog mRateUsDialog = new RateUsDialog(AnalyticsLogger.getTracker());
        mRateUsDialog.show(activity, new StateListener() {
            @Override
            public void onStart() {
                AppPreferences.setRated(activity, true);
                AnalyticsLogger.logEvent(activity, "Rate", "rateUs", "");
            }

            @Override
            public void onFinish() {
                AppPreferences.setRated(activity, true);
                AnalyticsLogger.logEvent(activity, "Rate", "haveSendFeedback", "");
                DialogUtils.sendFeedback(activity, "", null);
            }

            @Override
            public void onReady() {
                AppPreferences.setRated(activity, true);
                AnalyticsLogger.logEvent(activity, "Rate", "manualFeedback", "");
                DialogUtils.sendFeedback(activity, "", null);
            }

            @Override
            public void onDismiss() {
                // Dismissal is the only outcome that leaves the rated preference unchanged.
                AnalyticsLogger.logEvent(activity, "Rate", "cancelDialog", "");
            }
        });
    }

}
