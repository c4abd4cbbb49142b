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
 * Asks whether to empty the gallery's cart; confirming reports the target's request code to the
 * target fragment.
 */
public class DeleteAllFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gallery_message_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.gallery_dialog_title)).setText(R.string.gallery_delete_all_title);
        ((TextView) view.findViewById(R.id.gallery_dialog_message)).setText(R.string.gallery_delete_all_message);
        ((TextView) view.findViewById(R.id.gallery_dialog_positive)).setText(R.string.delete);
        view.findViewById(R.id.gallery_dialog_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        view.findViewById(R.id.gallery_dialog_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                Fragment target = getTargetFragment();
                if (target instanceof IntBundleCallback) {
                    ((IntBundleCallback) target).onFragmentResult(getTargetRequestCode(), new Bundle());
                }
            }
        });
    }
}
