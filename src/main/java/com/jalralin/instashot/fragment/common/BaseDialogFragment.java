package com.jalralin.instashot.fragment.common;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base of the app's dialog fragments. It keeps the context and the host activity, inflates the
 * layout a subclass names (unless the subclass builds its own view), and finds who to tell about a
 * result or a cancel: the target fragment and the host activity, when they listen.
 */
public class BaseDialogFragment extends DialogFragment {

    /**
     * How a dialog is shown; a subclass adjusts it in buildOptions.
     */
    public static class DialogOptions {
    }

    protected Context context;
    protected AppCompatActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The cast assumes every host is an AppCompatActivity.
        this.activity = (AppCompatActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = getLayoutId();
        if (layoutId == 0) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        return inflater.inflate(layoutId, container, false);
    }

    /**
     * The dialog's layout; 0 when the subclass builds its view in onCreateView.
     */
    protected int getLayoutId() {
        return 0;
    }

    public String getFragmentTag() {
        return getClass().getName();
    }

    protected DialogOptions buildOptions(DialogOptions options) {
        return options;
    }

    /**
     * Closes the dialog, also when the state is already saved.
     */
    public void dismissDialog() {
        dismissAllowingStateLoss();
    }

    /**
     * The target fragment, then the host activity, each when it is of the given type.
     */
    protected <T> List<T> getTargetsOfType(Class<T> targetType) {
        List<T> targets = new ArrayList<>(2);
        Fragment target = getTargetFragment();
        if (target != null && targetType.isAssignableFrom(target.getClass())) {
            targets.add((T) target);
        }
        if (getActivity() != null && targetType.isAssignableFrom(getActivity().getClass())) {
            targets.add((T) getActivity());
        }
        return Collections.unmodifiableList(targets);
    }

    protected List<FragmentCancelListener> getCancelListeners() {
        return getTargetsOfType(FragmentCancelListener.class);
    }

    protected List<IntBundleCallback> getResultListeners() {
        return getTargetsOfType(IntBundleCallback.class);
    }
}
