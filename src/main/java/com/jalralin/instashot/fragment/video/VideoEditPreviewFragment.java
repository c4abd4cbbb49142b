/*
 * Shows playback of the project with a play button, a seek bar and two time labels, all driven by
 * VideoEditPreviewPresenter. The presenter pushes duration, position and icon through the
 * VideoAdjustView methods, and the bar's drag events go back as pause, position and seek calls.
 * Bar units are milliseconds; every time passed to the presenter or the formatter is milliseconds
 * times 1000.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalralin.instashot.R;
import com.jalralin.mvp.presenter.VideoEditPreviewPresenter;
import com.jalralin.mvp.view.VideoAdjustView;
import com.jalralin.utils.TimeFormatter;

/**
 * The full-screen preview inside the editor: the project plays on its own texture; the bar shows
 * and moves the position (in ms), the button plays, pauses or replays (VideoEditPreviewPresenter).
 */
public class VideoEditPreviewFragment extends VideoEditBaseFragment<VideoAdjustView, VideoEditPreviewPresenter>
        implements VideoAdjustView, SeekBar.OnSeekBarChangeListener {
    private ImageView playButton;
    private SeekBar seekBar;
    private TextView currentTimeText;
    private TextView totalTimeText;

    @Override
    protected VideoEditPreviewPresenter createPresenter(VideoAdjustView view) {
        return new VideoEditPreviewPresenter(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_edit_preview_layout;
    }

    @Override
    protected String getLogTag() {
        return "VideoEditPreviewFragment";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The views are looked up before super.onViewCreated, so they already exist if anything it
        // starts calls the setters below.
        playButton = (ImageView) view.findViewById(R.id.preview_play);
        seekBar = (SeekBar) view.findViewById(R.id.preview_seekbar);
        currentTimeText = (TextView) view.findViewById(R.id.preview_current_time);
        totalTimeText = (TextView) view.findViewById(R.id.preview_total_time);
        super.onViewCreated(view, savedInstanceState);
        playButton.setOnClickListener(this);
        view.findViewById(R.id.preview_close).setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.preview_play) {
            mPresenter.togglePlayback();
        } else if (id == R.id.preview_close) {
            mPresenter.onBackPressed();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public boolean shouldInterceptBack() {
        // Back is always consumed here; whether the screen closes is left to the presenter.
        mPresenter.onBackPressed();
        return true;
    }

    @Override
    public void resetAdjust() {
        seekBar.setProgress(0);
    }

    @Override
    public void setAdjustValue(int durationMs) {
        seekBar.setMax(durationMs);
        // The 1000L widens to long before multiplying. An int product would overflow past
        // 2,147,483 ms, about 35.8 minutes; here 12,345 ms becomes 12,345,000 µs.
        totalTimeText.setText(TimeFormatter.formatWithTenths(durationMs * 1000L));
    }

    @Override
    public void setAdjustIndex(int positionMs) {
        seekBar.setProgress(positionMs);
        currentTimeText.setText(TimeFormatter.formatWithTenths(positionMs * 1000L));
    }

    @Override
    public void setIconResource(int drawableRes) {
        playButton.setImageResource(drawableRes);
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Only drags are echoed to the presenter. setProgress from setAdjustIndex also lands here
        // with fromUser false and is ignored, so position updates do not loop back.
        if (fromUser) {
            currentTimeText.setText(TimeFormatter.formatWithTenths(progress * 1000L));
            mPresenter.updatePositionUi(progress * 1000L);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        // Playback pauses while the thumb is held, and the final position is seeked once on
        // release.
        mPresenter.pausePlayback();
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        mPresenter.syncSeek(bar.getProgress() * 1000L);
    }
}
