/*
 * A BaseShareHelper that ignores activity results and reports that it cannot share.
 */
package com.jalralin.utils;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

public class SimpleActivityHandler extends BaseShareHelper {

    /**
     * Constructor.
     */
    public SimpleActivityHandler(AppCompatActivity activity, BaseShareHelper.ShareSource shareSource, String shareTag, String shareDescription) {
        super(activity, shareSource, shareTag, shareDescription);
    }

    /**
     * Activity results are ignored entirely.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Sharing is always reported as unavailable.
     */
    @Override
    public boolean canShare() {
        return false;
    }
}
