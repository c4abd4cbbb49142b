/*
 * Gives the gallery dialogs one shared layout and two ways to close. The negative button only
 * dismisses, while the positive button dismisses and reports a Bundle to the target fragment. A
 * subclass either calls bindConfirmDialog from its view setup or wires the buttons itself and
 * calls dismissAndReport.
 */
package com.jalralin.instashot.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalralin.instashot.R;
import com.jalralin.instashot.fragment.common.IntBundleCallback;

/**
 * A dialog on the gallery's message layout: a title, a message, a negative and a positive button.
 */
public abstract class GalleryMessageFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gallery_message_dialog, container, false);
    }

    /**
     * Sets the title, message and positive label from resource ids. The negative button keeps the
     * text the layout gives it.
     */
    protected void bindConfirmDialog(View view, int titleId, int messageId, int positiveId) {
        ((TextView) view.findViewById(R.id.gallery_dialog_title)).setText(titleId);
        ((TextView) view.findViewById(R.id.gallery_dialog_message)).setText(messageId);
        ((TextView) view.findViewById(R.id.gallery_dialog_positive)).setText(positiveId);
        view.findViewById(R.id.gallery_dialog_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        view.findViewById(R.id.gallery_dialog_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm result carries no data; the target request code alone tells the
                // receiver which dialog was confirmed.
                dismissAndReport(new Bundle());
            }
        });
    }

    /**
     * Dismisses first, then passes the result under the target request code. With no target, or a
     * target that is not an IntBundleCallback, the result is dropped.
     */
    protected void dismissAndReport(Bundle result) {
        dismissAllowingStateLoss();
        Fragment target = getTargetFragment();
        if (target instanceof IntBundleCallback) {
            ((IntBundleCallback) target).onFragmentResult(getTargetRequestCode(), result);
        }
    }
}
