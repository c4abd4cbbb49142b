/*
 * Asks the user to subscribe when the gallery will take no more files, and hands the answer to the
 * ImportCallback that was set. Unlike the other GalleryMessageFragments, it reports through this
 * callback rather than to a target fragment.
 */
package com.jalralin.instashot.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.jalralin.instashot.R;

/**
 * Offers Pro when the gallery's cart is full (20 files without Pro). It shows itself on the
 * fragment manager it is handed; the choice goes to the ImportCallback.
 */
public class StoreImportFragment extends GalleryMessageFragment {

    /**
     * The user's choice in the dialog.
     */
    public interface ImportCallback {
        void onSubscribeClicked();

        void onCancelClicked();
    }

    /**
     * The callback is read at click time, so it may be set before or after the dialog is shown.
     * When it is null, a button only closes the dialog.
     */
    private ImportCallback importCallback;

    public void setImportCallback(ImportCallback callback) {
        importCallback = callback;
    }

    /**
     * Shows the dialog on this manager.
     */
    public void setFragmentManager(FragmentManager fragmentManager) {
        // Any exception from show, such as one raised when the manager's state is already saved,
        // is printed and not rethrown. The dialog then simply does not appear.
        try {
            show(fragmentManager, StoreImportFragment.class.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.gallery_dialog_title)).setText(R.string.store_import_title);
        ((TextView) view.findViewById(R.id.gallery_dialog_message)).setText(R.string.store_import_message);
        ((TextView) view.findViewById(R.id.gallery_dialog_positive)).setText(R.string.store_import_subscribe);
        view.findViewById(R.id.gallery_dialog_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, so it is already closing when
                // the callback acts.
                dismissAllowingStateLoss();
                if (importCallback != null) {
                    importCallback.onCancelClicked();
                }
            }
        });
        view.findViewById(R.id.gallery_dialog_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                if (importCallback != null) {
                    importCallback.onSubscribeClicked();
                }
            }
        });
    }
}
