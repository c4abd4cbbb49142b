/*
 * A builder collects title, message, button text and request code in one Bundle, and show() hands
 * that Bundle to a new ErrorDialog added to the fragment manager. The dialog reads the Bundle back
 * when it builds its AlertDialog, and since fragment arguments are restored with the fragment, a
 * recreated dialog shows the same values.
 */
package com.jalralin.instashot.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.jalralin.instashot.fragment.common.BaseDialogFragment;
import com.jalralin.instashot.fragment.common.IntBundleCallback;

/**
 * Builds and shows an error report dialog (title, message, one button) as a dialog fragment of
 * the given manager; the button tells the dialog's listeners (IntBundleCallback) its request code.
 */
public class ErrorDialogHelper {
    private final FragmentManager fragmentManager;
    /**
     * Holds every value the dialog shows; a key never set reads back as null text or request code
     * 0.
     */
    private final Bundle args = new Bundle();

    private ErrorDialogHelper(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * The dialog is shown by the fragment manager (its activity gives the dialog's context).
     */
    public static ErrorDialogHelper create(Context context, FragmentManager fragmentManager) {
        // The context is not used; only the manager is kept.
        return new ErrorDialogHelper(fragmentManager);
    }

    public ErrorDialogHelper setRequestCode(int requestCode) {
        args.putInt("Key.Request.Code", requestCode);
        return this;
    }

    public ErrorDialogHelper setTitle(String title) {
        args.putString("Key.Title", title);
        return this;
    }

    public ErrorDialogHelper setMessage(String message) {
        args.putString("Key.Message", message);
        return this;
    }

    public ErrorDialogHelper setPositiveText(String text) {
        args.putString("Key.Positive.Text", text);
        return this;
    }

    public void show() {
        ErrorDialog dialog = new ErrorDialog();
        dialog.setArguments(args);
        // commitAllowingStateLoss lets show() run after the activity has saved its state instead
        // of throwing, at the cost that the dialog may be lost if the activity is then restored.
        fragmentManager.beginTransaction().add(dialog, dialog.getFragmentTag()).commitAllowingStateLoss();
    }

    /**
     * The dialog itself.
     */
    public static class ErrorDialog extends BaseDialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // With no arguments an empty Bundle is read, so the getters below give null and 0
            // rather than failing.
            Bundle args = getArguments() != null ? getArguments() : new Bundle();
            return new AlertDialog.Builder(getActivity())
                    .setTitle(args.getString("Key.Title"))
                    .setMessage(args.getString("Key.Message"))
                    .setPositiveButton(args.getString("Key.Positive.Text"), (dialog, which) -> {
                        // Each listener gets the request code and the whole argument Bundle; the
                        // dialog then closes, as AlertDialog buttons do by default.
                        for (IntBundleCallback listener : getResultListeners()) {
                            listener.onFragmentResult(args.getInt("Key.Request.Code"), args);
                        }
                    })
                    .create();
        }
    }
}
