/*
 * Shows toasts from any thread. Each public entry point drops a null context, then either shows
 * the toast at once when already on the main looper or posts the work to a Handler bound to the
 * main looper. Every path ends in makeToast or makeToastWithGravity, which skip an Activity that
 * is finishing and build the toast from the application context. The offset variants pin the toast
 * to Gravity.TOP and pass the offsets through; showWithGravity lets the caller choose the gravity.
 */
package com.jalralin.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {

    /**
     * The Handler is created once, at class load, on the main looper. Every call made off the main
     * thread reaches the UI thread through it.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void show(Context context, CharSequence message) {
        showWithDuration(context, message, Toast.LENGTH_SHORT);
    }

    /**
     * show under the clip menu's name; like it, safe from any thread.
     */
    public static void showMessageAsync(Context context, CharSequence message) {
        show(context, message);
    }

    public static void showAtOffset(Context context, CharSequence message, int xOffset, int yOffset) {
        showWithDurationAtOffset(context, message, Toast.LENGTH_SHORT, xOffset, yOffset);
    }

    public static void showWithDurationAtOffset(
            final Context context,
            final CharSequence message,
            final int duration,
            final int xOffset,
            final int yOffset) {

        if (context == null) {
            return;
        }
        // On the main thread the toast is shown immediately. Any other thread, including a thread
        // with its own looper, has the work posted instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            makeToastAtOffset(context, message, duration, xOffset, yOffset);
        } else {
            // The lambda captures the context, and the isFinishing check runs only later on the
            // main thread, so an Activity that begins finishing between the post and the run is
            // still skipped.
            mainHandler.post(() -> showDirectAtOffset(context, message, duration, xOffset, yOffset));
        }
    }

    private static void showDirectAtOffset(Context context, CharSequence message, int duration, int xOffset, int yOffset) {
        makeToastAtOffset(context, message, duration, xOffset, yOffset);
    }

    public static void showWithGravity(
            final Context context,
            final CharSequence message,
            final int duration,
            final int gravity,
            final int xOffset,
            final int yOffset) {

        if (context == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            makeToastWithGravity(context, message, duration, gravity, xOffset, yOffset);
        } else {
            mainHandler.post(() -> showDirectWithGravity(context, message, duration, gravity, xOffset, yOffset));
        }
    }

    private static void showDirectWithGravity(
            Context context,
            CharSequence message,
            int duration,
            int gravity,
            int xOffset,
            int yOffset) {

        makeToastWithGravity(context, message, duration, gravity, xOffset, yOffset);
    }

    public static void showWithDuration(Context context, CharSequence message, int duration) {
        if (context == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            makeToast(context, message, duration);
        } else {
            mainHandler.post(() -> showDirect(context, message, duration));
        }
    }

    private static void showDirect(Context context, CharSequence message, int duration) {
        makeToast(context, message, duration);
    }

    /**
     * Only an Activity can be rejected here. A Service or application context always shows the
     * toast.
     */
    private static void makeToast(Context context, CharSequence message, int duration) {
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }
        // The toast is built from the application context rather than the caller's, so the toast
        // does not refer to an Activity that may be closing.
        Toast.makeText(context.getApplicationContext(), message, duration).show();
    }

    private static void makeToastAtOffset(Context context, CharSequence message, int duration, int xOffset,
            int yOffset) {
        // With Gravity.TOP, yOffset is measured down from the top edge of the screen.
        makeToastWithGravity(context, message, duration, Gravity.TOP, xOffset, yOffset);
    }

    private static void makeToastWithGravity(Context context, CharSequence message, int duration, int gravity,
            int xOffset, int yOffset) {
        if (context instanceof Activity && ((Activity)context).isFinishing()) {
            return;
        }
        Toast toast = Toast.makeText(context.getApplicationContext(), message, duration);
        toast.setGravity(gravity, xOffset, yOffset);
        toast.show();
    }
}
