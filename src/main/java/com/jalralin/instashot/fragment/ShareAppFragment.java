/*
 * Offers two ways forward when a share's target app cannot be used: open the store page for its
 * package, or share the same file and caption through the system chooser. The static show packs
 * the four values into the arguments. onViewCreated reads them back to fill the texts and wire the
 * buttons, so show is what supplies them.
 */
package com.jalralin.instashot.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.jalralin.instashot.R;
import com.jalralin.instashot.fragment.common.BaseDialogFragment;
import com.jalralin.utils.AppUtils;

/**
 * Shown when a share goes to an app that is not installed (or is disabled): the app can be got
 * from the store, or the file shared with another app through the system chooser.
 */
public class ShareAppFragment extends BaseDialogFragment {
    /**
     * Argument keys, written by show and read by onViewCreated.
     */
    private static final String KEY_URI = "Key.Share.Uri";
    private static final String KEY_CAPTION = "Key.Share.Caption";
    private static final String KEY_APP_NAME = "Key.Share.App.Name";
    private static final String KEY_PACKAGE = "Key.Share.Package";

    public static void show(AppCompatActivity activity, Uri uri, String caption, String appName, String packageName) {
        // A null or finishing activity shows nothing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Bundle args = new Bundle();
        args.putParcelable(KEY_URI, uri);
        args.putString(KEY_CAPTION, caption);
        args.putString(KEY_APP_NAME, appName);
        args.putString(KEY_PACKAGE, packageName);
        ShareAppFragment fragment = new ShareAppFragment();
        fragment.setArguments(args);
        // commitAllowingStateLoss keeps the add from throwing when the activity's state is already
        // saved. The class name serves as the tag.
        activity.getSupportFragmentManager().beginTransaction()
                .add(fragment, ShareAppFragment.class.getName())
                .commitAllowingStateLoss();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_share_app_layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Bundle args = getArguments();
        // The app name is used in both the message and the get button's label.
        final String appName = args.getString(KEY_APP_NAME);
        ((TextView) view.findViewById(R.id.share_app_message)).setText(getString(R.string.share_app_not_installed, appName));
        ((TextView) view.findViewById(R.id.share_app_get)).setText(getString(R.string.share_app_get, appName));
        view.findViewById(R.id.share_app_get).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button dismisses the dialog before starting its next step.
                dismissDialog();
                AppUtils.openMarketPage(activity, args.getString(KEY_PACKAGE));
            }
        });
        view.findViewById(R.id.share_app_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                AppUtils.shareFileWithChooser(activity, (Uri) args.getParcelable(KEY_URI), args.getString(KEY_CAPTION));
            }
        });
    }
}
