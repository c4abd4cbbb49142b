/*
 * Static helpers that create fragments, commit them into an activity's support fragment manager,
 * find or pop them, and show dialog fragments. Fragments are added and dialogs shown under tags
 * equal to a class name, and the lookups and FragmentChecks search by such tags. Commits use
 * commitAllowingStateLoss, and exceptions from committing or showing are caught and printed, so
 * callers see no exception but may get back a fragment that was never shown.
 */
package com.jalralin.instashot.fragment.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.jalralin.instashot.R;
import com.jalralin.instashot.fragment.PopupDialogFragment;
import com.jalralin.instashot.fragment.ProgressDialogFragment;
import com.jalralin.instashot.fragment.DownloadMusicDialogFragment;
import com.jalralin.instashot.fragment.LoadingDialogFragment;
import com.jalralin.instashot.fragment.SingleTapTrackHelpFragment;
import com.jalralin.instashot.fragment.StoreImportFragment;
import com.jalralin.instashot.fragment.WhatsNewFragment;
import com.jalralin.instashot.fragment.handler.HandlerFragment;
import com.jalralin.instashot.fragment.video.RateUsFragment;
import com.jalralin.instashot.fragment.video.VideoOptionsFragment;

public class FragmentFactory {

    /**
     * 通过传入的类名创建具有handler，arguments 的Fragment对象.
     */
    public static HandlerFragment instantiateWithHandler(Context context, Class<?> klass, Bundle args, Handler handler) {
        // Throws ClassCastException if klass is not a HandlerFragment subclass; arguments and
        // handler are set before the caller adds the fragment.
        HandlerFragment fragment = (HandlerFragment) Fragment.instantiate(context, klass.getName(), args);
        if (fragment != null) {
            fragment.setArguments(args);
            fragment.setHandler(handler);
        }

        return fragment;
    }

    public static void removeFragment(AppCompatActivity activity, Class<?> clazz) {
        // A null activity or class makes this a no-op. When a fragment tagged with the class name
        // exists, the most recent back-stack entry is popped; popBackStack is asynchronous, and an
        // IllegalStateException raised after state is saved is printed and swallowed.
        if (activity == null || clazz == null) {
            return;
        }

        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(clazz.getName());
        if (fragment != null) {
            try {
                fm.popBackStack();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    public static int getBackStackCount(AppCompatActivity activity) {
        // The activity must be non-null.
        FragmentManager fm = activity.getSupportFragmentManager();
        return fm.getBackStackEntryCount();
    }

    public static Fragment findFragmentInActivity(AppCompatActivity activity, Class<?> clazz) {
        FragmentManager fm = activity.getSupportFragmentManager();
        // Searches by the class-name tag and returns null when no fragment with that tag is in the
        // manager.
        Fragment fragment = fm.findFragmentByTag(clazz.getName());
        if (fragment == null) {
            return null;
        }

        return fragment;
    }

    public static Fragment findFragmentInManager(FragmentManager fm, Class<?> clazz) {
        Fragment fragment = fm.findFragmentByTag(clazz.getName());
        if (fragment == null) {
            return null;
        }
        return fragment;
    }

    public static void showWhatsNew(AppCompatActivity activity) {
        try {
            // The slide animations apply to both push and pop, and the unnamed back-stack entry
            // lets a back press take the fragment off again; any failure is printed.
            Fragment fragment = Fragment.instantiate(activity, WhatsNewFragment.class.getName(), null);
            activity.getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.enter_bottom_top, R.anim.exit_top_bottom, R.anim.enter_bottom_top, R.anim.exit_top_bottom)
                    .add(R.id.full_screen_layout, fragment, WhatsNewFragment.class.getName())
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Fragment addFragment(AppCompatActivity activity, Class<?> clazz, int enterAnim,
                                       int exitAnim, int contentId, Bundle args, boolean addToBackStack, boolean replace) {

        // Instantiated with the application context; the fragment is returned even if the commit
        // then fails.
        Context context = activity.getApplicationContext();
        Fragment fragment = Fragment.instantiate(context, clazz.getName(), args);
        if (fragment != null) {
            fragment.setArguments(args);
            commitFragment(activity, fragment, clazz.getName(), contentId, enterAnim, exitAnim, addToBackStack, replace);
        }

        return fragment;
    }

    private static void commitFragment(AppCompatActivity activity, Fragment fragment, String name,
                                       int containerId, int enterAnim, int exitAnim, boolean addToBackStack,
                                       boolean replace) {

        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The two-argument form sets no pop animations, so popping this entry runs none.
        ft.setCustomAnimations(enterAnim, exitAnim);
        if (replace) {
            // replace removes the fragments already in the container, while add stacks the new one
            // over them.
            ft.replace(containerId, fragment, name);
        } else {
            ft.add(containerId, fragment, name);
        }

        if (addToBackStack) {
            // The entry is unnamed, so a plain popBackStack undoes this transaction.
            ft.addToBackStack(null);
        }

        try {
            // Allows committing after the host has saved its state; such a transaction may be lost
            // if the activity is later restored.
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the dialog even if show failed, so the caller can still dismiss it later.
     */
    public static DialogFragment showLoadingDialog(AppCompatActivity activity) {
        DialogFragment dialogFragment = new LoadingDialogFragment();
        try {
            dialogFragment.show(activity.getSupportFragmentManager(), LoadingDialogFragment.class.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dialogFragment;
    }

    public static DialogFragment showProgressDialog(AppCompatActivity activity) {
        DialogFragment dialogFragment = new ProgressDialogFragment();
        try {
            // Tagged with LoadingDialogFragment's class name, so a lookup by that tag finds this
            // progress dialog too.
            dialogFragment.show(activity.getSupportFragmentManager(), LoadingDialogFragment.class.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dialogFragment;
    }

    public static StoreImportFragment showStoreImportDialog(AppCompatActivity activity) {
        // Only instantiates the fragment and hands it the fragment manager; showing it is left to
        // the caller.
        StoreImportFragment fragment = (StoreImportFragment) DialogFragment.instantiate(activity, StoreImportFragment.class.getName());
        fragment.setFragmentManager(activity.getSupportFragmentManager());
        return fragment;
    }

    public static void showVideoOptionsDialog(AppCompatActivity activity) {
        DialogFragment dialogFragment = new VideoOptionsFragment();
        try {
            dialogFragment.show(activity.getSupportFragmentManager(), VideoOptionsFragment.class.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showVideoSpeedDialog(AppCompatActivity activity) {
        DialogFragment dialogFragment = new RateUsFragment();
        try {
            dialogFragment.show(activity.getSupportFragmentManager(), RateUsFragment.class.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showSingleTapTrackHelpDialog(AppCompatActivity activity) {
        DialogFragment dialogFragment = new SingleTapTrackHelpFragment();
        try {
            dialogFragment.show(activity.getSupportFragmentManager(), SingleTapTrackHelpFragment.class.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showDownloadMusicDialog(AppCompatActivity activity, Bundle bundle) {
        DialogFragment dialogFragment = new DownloadMusicDialogFragment();
        // Arguments are set before show so the dialog can read them from its first lifecycle call.
        dialogFragment.setArguments(bundle);
        try {
            dialogFragment.show(activity.getSupportFragmentManager(), DownloadMusicDialogFragment.class.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showPopupDialog(AppCompatActivity activity) {
        DialogFragment dialogFragment = new PopupDialogFragment();
        try {
            dialogFragment.show(activity.getSupportFragmentManager(), PopupDialogFragment.class.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Abstract Parcelable whose subclasses supply the parcel methods; the empty Bundle is a single
     * static instance shared by all of them.
     */
    public abstract static class AbsViewClickWrapper implements Parcelable {

        private static final Bundle EMPTY_BUNDLE = new Bundle();

    }
}
