/*
 * Shows one music clip's beat marks and forwards the buttons to VideoAudioMarkPresenter, which it
 * creates and which calls back through the VideoSpeedView methods. Scrolling the strip goes to the
 * presenter's scroll callback. As the playhead time is reported, the mark button's icon is chosen
 * afresh for that time. When the marks change the strip is redrawn, and the jump buttons are
 * enabled or dimmed as the presenter decides.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalralin.instashot.R;
import com.jalralin.instashot.common.AudioClip;
import com.jalralin.instashot.widget.WaveTrackSeekBar;
import com.jalralin.mvp.presenter.VideoAudioMarkPresenter;
import com.jalralin.mvp.view.VideoSpeedView;

/**
 * The beat marks of a music clip (VideoAudioMarkPresenter, "Key.Selected.Music.Index"): the clip
 * on its wave strip, the mark button (a flag adds a mark at the playhead, a cross removes the mark
 * there) and the jumps to the previous and next marks; apply and back keep them.
 */
public class VideoAudioMarkFragment extends VideoEditBaseFragment<VideoSpeedView, VideoAudioMarkPresenter>
        implements VideoSpeedView {

    @BindView(R.id.audio_mark_current_time)
    TextView mCurrentTime;
    @BindView(R.id.audio_mark_total_time)
    TextView mTotalTime;
    @BindView(R.id.audio_mark_wave_seek_bar)
    WaveTrackSeekBar mWaveSeekBar;
    @BindView(R.id.mark_toggle)
    ImageView mMarkToggle;
    @BindView(R.id.mark_previous)
    ImageView mMarkPrevious;
    @BindView(R.id.mark_next)
    ImageView mMarkNext;

    @Override
    protected VideoAudioMarkPresenter createPresenter(VideoSpeedView view) {
        return new VideoAudioMarkPresenter(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_audio_mark_layout;
    }

    @Override
    protected String getLogTag() {
        return "VideoAudioMarkFragment";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The strip's scroll callback is made by the presenter, so scroll handling lives there
        // rather than in this fragment.
        mWaveSeekBar.setScrollCallback(presenter.createScrollCallback());
    }

    @OnClick({R.id.audio_mark_apply, R.id.mark_toggle, R.id.mark_previous, R.id.mark_next})
    @Override
    public void onClick(View v) {
        // Each of the four bound ids maps to one presenter action, and an id not listed goes to
        // the base fragment.
        switch (v.getId()) {
            case R.id.audio_mark_apply:
                presenter.dismissFragment();
                break;
            case R.id.mark_toggle:
                presenter.toggleMark();
                break;
            case R.id.mark_previous:
                presenter.seekToPreviousMark();
                break;
            case R.id.mark_next:
                presenter.seekToNextMark();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public boolean shouldInterceptBack() {
        // The presenter's answer decides whether back is consumed.
        return presenter.onBackPressed();
    }

    @Override
    public void setDurationText(String text) {
        mTotalTime.setText(text);
    }

    @Override
    public void showSpeedClip(AudioClip clip, long totalDurationUs, long positionUs) {
        mWaveSeekBar.setClip(clip, totalDurationUs, positionUs);
    }

    /**
     * The jumps need marks.
     */
    @Override
    public void setSpeedEnabled(boolean enabled) {
        // Disabling also stops the buttons from taking clicks, and the 0.4 alpha shows it. Both
        // buttons change together.
        mMarkPrevious.setEnabled(enabled);
        mMarkNext.setEnabled(enabled);
        mMarkPrevious.setAlpha(enabled ? 1f : 0.4f);
        mMarkNext.setAlpha(enabled ? 1f : 0.4f);
    }

    @Override
    public void showSpeedPath(String text) {
        mCurrentTime.setText(text);
    }

    @Override
    public void showSpeedThumbnail(byte[] data, AudioClip clip) {
        mWaveSeekBar.setWaveform(data, clip);
    }

    @Override
    public void setSpeedStart(long timeUs) {
        // Scrolls the strip to the given time.
        mWaveSeekBar.scrollToTime(timeUs);
    }

    /**
     * The time in the clip under the playhead: the mark button adds or removes there.
     */
    @Override
    public void setSpeedEnd(long timeUs) {
        // The presenter picks the drawable for this time, so the icon is refreshed at each time
        // update.
        mMarkToggle.setImageResource(presenter.getMarkIconRes(timeUs));
    }

    /**
     * The marks changed: the strip is drawn again.
     */
    @Override
    public void finishSpeed() {
        mWaveSeekBar.invalidateItemDecorations();
    }

    @Override
    public void closeFragment(Class cls) {
        removeFragment(cls);
    }
}
