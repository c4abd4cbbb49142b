package com.jalralin.baseutils.utils;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

/**
 * Removes a fragment (tagged with its class name) after shrinking its view towards a point:
 * the top back-stack entry is popped, as FragmentFactory.removeFragment does, or the fragment is
 * removed when there is no back stack.
 */
public class FragmentAnimUtils {

    public static void removeFragmentWithAnim(Activity activity, final Class<?> clazz, int pivotX, int pivotY, long durationMs) {
        if (!(activity instanceof FragmentActivity) || clazz == null) {
            return;
        }
        final FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        final Fragment fragment = fm.findFragmentByTag(clazz.getName());
        if (fragment == null) {
            return;
        }
        View view = fragment.getView();
        Runnable remove = new Runnable() {
            @Override
            public void run() {
                try {
                    if (fm.getBackStackEntryCount() > 0) {
                        fm.popBackStack();
                    } else {
                        fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        };
        if (view == null) {
            remove.run();
            return;
        }
        view.setPivotX(pivotX);
        view.setPivotY(pivotY);
        view.animate().scaleX(0f).scaleY(0f).alpha(0f).setDuration(durationMs).withEndAction(remove).start();
    }
}
