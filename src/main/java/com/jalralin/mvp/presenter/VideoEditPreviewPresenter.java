/*
 * Drives the preview screen. On creation it sets the play icon from the player state, the bar's
 * maximum from the total duration and its position from the player, both in milliseconds, then
 * resets the player. Each progress tick moves the bar. syncSeek and updatePositionUi seek with
 * different last flags. Back posts a play-state event and removes the fragment.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;

import com.jalralin.event.VideoPlayStateEvent;
import com.jalralin.instashot.R;
import com.jalralin.instashot.fragment.video.VideoEditPreviewFragment;
import com.jalralin.mvp.view.VideoAdjustView;
import com.jalralin.utils.EventBusUtils;

public class VideoEditPreviewPresenter extends BaseVideoPresenter<VideoAdjustView> {

    public VideoEditPreviewPresenter(VideoAdjustView view) {
        super(view);
    }

    @Override
    public void onCreate(Intent intent, Bundle arguments, Bundle savedInstanceState) {
        super.onCreate(intent, arguments, savedInstanceState);
        setPlayButton(videoPlayer.getPlaybackState());
        mView.resetAdjust();
        // Microseconds become milliseconds with truncation: 12,345,678 µs gives 12,345.
        mView.setAdjustValue((int)(videoClipManager.getTotalDuration() / 1000));
        mView.setAdjustIndex((int)(videoPlayer.getCurrentPosition() / 1000));
        videoPlayer.resetPlayer();
    }

    @Override
    public void onSaveState(Bundle outState) {
        super.onSaveState(outState);
    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
    }

    @Override
    public String getPresenterName() {
        return "VideoEditPreviewPresenter";
    }

    public void updatePositionUi(long currentPosition) {
        seekTo(currentPosition, true, false);
    }

    @Override
    public boolean checkMediaState() {
        // This screen makes no media check and always reports false.
        return false;
    }

    public void syncSeek(long currentPosition) {
        seekTo(currentPosition, true, true);
    }

    @Override
    public boolean onBackPressed() {
        // The event carries the opposite of the player's current playing state.
        EventBusUtils.getInstance().post(new VideoPlayStateEvent(
                !videoPlayer.isPlaying()));
        mView.removeFragment(VideoEditPreviewFragment.class);
        // False leaves the press unreported as handled.
        return false;
    }

    @Override
    public void onProgress(long currentPosition) {
        super.onProgress(currentPosition);
        mView.setAdjustIndex((int)(currentPosition / 1000));
    }

    public void pausePlayer() {
        videoPlayer.resume();
    }

    @Override
    protected void setPlayButton(int state) {
        // States 2, 3 and 4 each pick an icon; any other state leaves the icon as it is.
        switch (state) {
            case 2:
                mView.setIconResource(R.drawable.ic_video_play);
                break;
            case 3:
                mView.setIconResource(R.drawable.ic_video_pause);
                break;
            case 4:
                mView.setIconResource(R.drawable.ic_preview_replay);
                break;
            default:
                break;
        }
    }
}
