package com.jalralin.instashot.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.jalralin.instashot.R;

/**
 * Asks before the gallery closes with files in its cart; confirming reports the target's request
 * code to the target fragment.
 */
public class DeleteHintFragment extends GalleryMessageFragment {

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindConfirmDialog(view, R.string.gallery_delete_hint_title, R.string.gallery_delete_hint_message, R.string.ok);
    }
}
