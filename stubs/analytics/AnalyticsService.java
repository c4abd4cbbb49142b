/* Stand-in for the analytics service that the project's own trackers hand their events to: each
   event is written to the log (android.util.Log); nothing is sent anywhere. */
package analytics;

import android.content.Context;
import android.util.Log;

/** Analytics sink that logs events. */
public final class AnalyticsService {
    private static final String TAG = "AnalyticsService";

    private AnalyticsService() {
    }

    /** Writes the event to the log. */
    public static void logEvent(Context context, String category, String action, String label) {
        Log.i(TAG, "event category=" + category + " action=" + action + " label=" + label);
    }
}
