/*
 * Presenter for the rotate and flip screen acting on one edited clip. onCreate starts a seek on
 * that clip, and apply finishes it, scrolls the timeline to the playhead and closes the fragment.
 * The back button goes through apply, so leaving keeps the changes.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;

import com.jalralin.instashot.fragment.video.VideoRotateFragment;
import com.jalralin.mvp.view.SimpleMvpView;

public class VideoRotatePresenter extends SingleClipEditPresenter<SimpleMvpView> {
    public VideoRotatePresenter(SimpleMvpView view) {
        super(view);
    }

    @Override
    public void onCreate(Intent intent, Bundle args, Bundle savedInstanceState) {
        super.onCreate(intent, args, savedInstanceState);
        startSeek(editedClipIndex);
    }

    @Override
    public boolean onBackPressed() {
        return apply();
    }

    @Override
    public boolean apply() {
        mVideoPlayer.pause();
        // Position is read after pausing so the scroll uses where playback stopped.
        final long currentPos = mVideoPlayer.getCurrentPosition();
        finishSeek(editedClipIndex);
        mView.scrollToClip(editedClipIndex, currentPos);
        mView.removeFragment(VideoRotateFragment.class);
        return true;
    }

    public void setHorizontalFlip(boolean isFlip) {
        super.flipHorizontal(editedClip);
    }

    public void rotate90() {
        super.rotateClip90(editedClip);
    }

    public void setVerticalFlip(boolean isFlip) {
        // The flip state from the view is passed through unchanged.
        super.flipClip(editedClip, isFlip);
    }

    public void flipHorizontally() {
        super.flipHorizontal(editedClip);
    }

    @Override
    public String getTag() {
        return "VideoRotatePresenter";
    }
}
