package com.jalralin.instashot.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.jalralin.instashot.R;

/**
 * Asks whether to empty the gallery's cart; confirming reports the target's request code to the
 * target fragment.
 */
public class DeleteAllFragment extends GalleryMessageFragment {

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindConfirmDialog(view, R.string.gallery_delete_all_title, R.string.gallery_delete_all_message, R.string.delete);
    }
}
