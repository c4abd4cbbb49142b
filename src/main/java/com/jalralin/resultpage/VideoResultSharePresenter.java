package com.jalralin.resultpage;

import android.support.v7.app.AppCompatActivity;

import com.jalralin.utils.BaseShareHelper;
import com.jalralin.utils.VideoShareHelper;

/**
 * The video result page's share row: the saved video is shared as a video file.
 */
public class VideoResultSharePresenter extends BaseResultPresenter {

    @Override
    protected BaseShareHelper createShareHelper(AppCompatActivity activity, String filePath) {
        return new VideoShareHelper(activity, this, filePath);
    }
}
