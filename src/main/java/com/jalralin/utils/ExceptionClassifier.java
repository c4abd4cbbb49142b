package com.jalralin.utils;

import android.os.DeadObjectException;
import android.view.WindowManager;

import java.util.concurrent.TimeoutException;

/**
 * Tells crashes that need not end the app: a finalizer that timed out, a call into a system
 * process that died, and a window added for a screen that is already gone.
 */
public class ExceptionClassifier {

    public static boolean isIgnorable(Throwable throwable) {
        for (Throwable t = throwable; t != null; t = t.getCause()) {
            if (t instanceof TimeoutException && t.getMessage() != null && t.getMessage().contains("finalize")) {
                return true;
            }
            if (t instanceof DeadObjectException || t instanceof WindowManager.BadTokenException) {
                return true;
            }
            if (t.getCause() == t) {
                break;
            }
        }
        return false;
    }
}
