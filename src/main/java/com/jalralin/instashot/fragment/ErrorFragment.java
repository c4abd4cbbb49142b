package com.jalralin.instashot.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.instashot.R;

/**
 * Tells that a picked file cannot be imported, with the error code ("Key.Gallery.Error.Code")
 * and the file ("Key.Gallery.Error.Url"). OK hands the arguments back to the target fragment under
 * its request code, so the gallery can take the file out.
 */
public class ErrorFragment extends GalleryMessageFragment {

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setCancelable(false);
        final Bundle args = getArguments() != null ? getArguments() : new Bundle();
        int code = args.getInt("Key.Gallery.Error.Code");
        AppLog.logError("ErrorFragment", "error " + code + ", " + args.getString("Key.Gallery.Error.Url"));
        ((TextView) view.findViewById(R.id.gallery_dialog_title)).setText(R.string.gallery_error_title);
        ((TextView) view.findViewById(R.id.gallery_dialog_message)).setText(getString(R.string.gallery_error_message, code));
        view.findViewById(R.id.gallery_dialog_negative).setVisibility(View.GONE);
        view.findViewById(R.id.gallery_dialog_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAndReport(args);
            }
        });
    }
}
