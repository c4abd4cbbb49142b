package com.jalralin.resultpage;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.jalralin.instashot.FileProvider;
import com.jalralin.instashot.R;
import com.jalralin.utils.BaseShareHelper;

import java.io.File;

/**
 * The share row of a result page: one button per target, each standing for a request code of
 * BaseShareHelper.shareFile (the system chooser or one app). Once the file is saved a tap shares
 * it through the share helper the subclass makes for the file.
 */
public abstract class BaseResultPresenter implements BaseShareHelper.ShareSource {
    private static final int[][] SHARE_BUTTONS = {
            {R.id.results_page_share_youtube, 12295},
            {R.id.results_page_share_instagram, 12290},
            {R.id.results_page_share_whatsapp, 12292},
            {R.id.results_page_share_facebook, 12293},
            {R.id.results_page_share_messenger, 12294},
            {R.id.results_page_share_twitter, 12296},
            {R.id.results_page_share_other, 12289}};

    private AppCompatActivity activity;
    private View shareLayout;
    private BaseShareHelper shareHelper;
    private String filePath;

    /**
     * Finds the share buttons under shareLayout; their taps go to the listener (the page), which
     * hands them back to share.
     */
    public void attach(AppCompatActivity activity, View shareLayout, View.OnClickListener listener) {
        this.activity = activity;
        this.shareLayout = shareLayout;
        for (int[] button : SHARE_BUTTONS) {
            shareLayout.findViewById(button[0]).setOnClickListener(listener);
        }
    }

    public void setEnabled(boolean enabled) {
        for (int[] button : SHARE_BUTTONS) {
            shareLayout.findViewById(button[0]).setEnabled(enabled);
        }
    }

    public void setVisible(boolean visible) {
        shareLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The buttons share this file from now on; they are enabled only when the helper can share it.
     */
    public void updateButtons(String filePath) {
        this.filePath = filePath;
        shareHelper = createShareHelper(activity, filePath);
        setEnabled(shareHelper.canShare());
    }

    /**
     * Shares the file to the target of the tapped button; false when the view is no share button
     * or nothing can be shared yet.
     */
    public boolean share(View view) {
        if (shareHelper == null || !shareHelper.canShare()) {
            return false;
        }
        for (int[] button : SHARE_BUTTONS) {
            if (button[0] == view.getId()) {
                shareHelper.shareFile(button[1], FileProvider.getUriForFile(activity, new File(filePath)));
                return true;
            }
        }
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (shareHelper != null) {
            shareHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected abstract BaseShareHelper createShareHelper(AppCompatActivity activity, String filePath);
}
