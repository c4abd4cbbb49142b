/*
 * Static checks on whether a fragment is present in an activity or a fragment manager, matched by
 * the class-name tag that FragmentFactory assigns. A fragment that is found counts as shown,
 * whatever its visibility.
 */
package com.jalralin.instashot.fragment.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.jalralin.instashot.fragment.video.ImageTrimFragment;
import com.jalralin.instashot.fragment.video.VideoSortFragment;
import com.jalralin.instashot.fragment.video.VideoTrimFragment;

public class FragmentChecks {

    /**
     * Performs the same lookup as isFragmentShownByActivity; the activity must be non-null.
     */
    public static boolean isFragmentShownInActivity(AppCompatActivity activity, Class<?> clazz) {
        Fragment fragment = FragmentFactory.findFragmentInActivity(activity, clazz);
        return fragment != null;
    }

    public static boolean isFragmentShownByActivity(AppCompatActivity activity, Class<?> clazz) {
        Fragment fragment = FragmentFactory.findFragmentInActivity(activity, clazz);
        return fragment != null;
    }

    public static boolean isFragmentShownInManager(FragmentManager fm, Class<?> clazz) {
        Fragment fragment = FragmentFactory.findFragmentInManager(fm, clazz);
        return fragment != null;
    }

    /**
     * True when a fragment was added over the screen (the activity's back stack is not empty).
     */
    public static boolean hasOverlayFragment(AppCompatActivity activity) {
        // Null-safe, unlike the other checks: a null activity gives false.
        return activity != null && FragmentFactory.getBackStackCount(activity) > 0;
    }

    public static boolean isVideoEditorShowing(AppCompatActivity activity) {
        // True when any one of the three editors is present.
        return FragmentChecks.isFragmentShownByActivity(activity, VideoTrimFragment.class)
                || FragmentChecks.isFragmentShownByActivity(activity, ImageTrimFragment.class)
                || FragmentChecks.isFragmentShownByActivity(activity, VideoSortFragment.class);
    }
}
