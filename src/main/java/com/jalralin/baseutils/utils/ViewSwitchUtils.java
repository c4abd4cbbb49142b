package com.jalralin.baseutils.utils;

import android.view.View;

/**
 * Slides one panel out and the next in, sideways by the given distance: forward moves to the
 * left, backward to the right.
 */
public class ViewSwitchUtils {
    private static final long DURATION_MS = 250L;

    public static void switchForward(View from, View to, int distance) {
        switchViews(from, to, -distance);
    }

    public static void switchBackward(View from, View to, int distance) {
        switchViews(from, to, distance);
    }

    private static void switchViews(final View from, View to, int offset) {
        from.animate().cancel();
        to.animate().cancel();
        from.setTranslationX(0);
        from.animate().translationX(offset).setDuration(DURATION_MS).withEndAction(new Runnable() {
            @Override
            public void run() {
                from.setVisibility(View.GONE);
                from.setTranslationX(0);
            }
        }).start();
        to.setVisibility(View.VISIBLE);
        to.setTranslationX(-offset);
        to.animate().translationX(0).setDuration(DURATION_MS).start();
    }
}
