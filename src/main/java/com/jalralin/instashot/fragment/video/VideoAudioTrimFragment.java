/*
 * Shows one music clip's trim bar and forwards edits to VideoAudioTrimPresenter, which it creates
 * and which calls back through the VideoEffectView methods. The cut bar's handles report to a
 * listener made by the presenter. The presenter sends back several things: start, end and seek
 * values as shares of the whole, the start and end texts, and the moving handle's time for a
 * floating label. Apply and back both end in onConfirm.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalralin.instashot.R;
import com.jalralin.instashot.common.AudioClip;
import com.jalralin.instashot.widget.AudioEditCutSeekBar;
import com.jalralin.instashot.widget.AudioWaveDrawable;
import com.jalralin.mvp.presenter.VideoAudioTrimPresenter;
import com.jalralin.mvp.view.VideoEffectView;
import com.jalralin.utils.TimeFormatter;
import com.jalralin.utils.ViewUtils;

/**
 * The played part of a music clip (VideoAudioTrimPresenter, "Key.Selected.Music.Index"): the
 * whole file with the part's handles; the part plays in a loop, a tap on the bar plays from there.
 * Apply and back keep the part (the editor hears ClipChangedEvent).
 */
public class VideoAudioTrimFragment extends VideoEditBaseFragment<VideoEffectView, VideoAudioTrimPresenter>
        implements VideoEffectView {

    @BindView(R.id.audio_trim_current_time)
    TextView mCurrentTime;
    @BindView(R.id.audio_trim_total_time)
    TextView mTotalTime;
    @BindView(R.id.audio_edit_cut_seek_bar)
    AudioEditCutSeekBar mCutSeekBar;
    @BindView(R.id.trim_progress_text)
    TextView mProgressText;
    @BindView(R.id.trim_start_text)
    TextView mStartText;
    @BindView(R.id.trim_end_text)
    TextView mEndText;

    @Override
    protected VideoAudioTrimPresenter createPresenter(VideoEffectView view) {
        return new VideoAudioTrimPresenter(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_audio_trim_layout;
    }

    @Override
    protected String getLogTag() {
        return "VideoAudioTrimFragment";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All handle and seek handling lives in the presenter's listener. This fragment only draws
        // what the presenter sends back.
        mCutSeekBar.setCutSeekBarListener(presenter.createCutSeekBarListener());
    }

    @OnClick(R.id.audio_trim_apply)
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.audio_trim_apply) {
            presenter.onConfirm();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public boolean shouldInterceptBack() {
        // Back runs the same confirm as apply, and its result decides whether back is consumed.
        return presenter.onConfirm();
    }

    @Override
    public void showEffectClip(AudioClip clip) {
        // The total label is clip.duration formatted with tenths of a second.
        mTotalTime.setText(TimeFormatter.formatWithTenths(clip.duration));
    }

    /**
     * The preview position, a share of the whole file.
     */
    @Override
    public void setEffectAlpha(float progress) {
        mCutSeekBar.setSeekValue(progress);
    }

    @Override
    public void showEffectPair(String start, String end) {
        // showEffectPair and showEffectMessage write the same two labels, so whichever the
        // presenter calls last wins.
        mStartText.setText(start);
        mEndText.setText(end);
    }

    @Override
    public void setEffectStart(float progress) {
        mCutSeekBar.setStartProgress(progress);
    }

    @Override
    public void setEffectEnd(float progress) {
        mCutSeekBar.setEndProgress(progress);
    }

    @Override
    public void showEffectThumbnail(byte[] data, AudioClip clip) {
        // Only the byte data is drawn: it is wrapped in a drawable with a fixed opaque colour and
        // handed to the bar.
        mCutSeekBar.setWaveform(new AudioWaveDrawable(context, data, 0xff616161));
    }

    @Override
    public void showEffectMessage(String start, String end) {
        mStartText.setText(start);
        mEndText.setText(end);
    }

    /**
     * The bar draws the range it reports.
     */
    @Override
    public void setEffectRange(float start, float end, boolean changed) {
    }

    @Override
    public void showEffectClipAt(AudioClip clip, long positionUs) {
        mCurrentTime.setText(TimeFormatter.formatWithTenths(positionUs));
    }

    @Override
    public void applyEffect() {
        // Hides the floating time label once the change is applied, as resetEffect does.
        ViewUtils.setVisibleOrGone(mProgressText, false);
    }

    /**
     * The time of the handle being moved.
     */
    @Override
    public void showEffectPath(String text) {
        mProgressText.setText(text);
    }

    /**
     * The time label follows the handle being moved.
     */
    @Override
    public void setEffectDuration(float progress) {
        // progressToX gives the handle's x for the share, and the bar's left position is added so
        // the label lines up with the handle.
        mProgressText.setTranslationX(mCutSeekBar.getLeft() + mCutSeekBar.progressToX(progress));
    }

    @Override
    public void setEffectEnabled(boolean enabled) {
        // The presenter shows or hides the floating label here. applyEffect and resetEffect only
        // ever hide it.
        ViewUtils.setVisibleOrGone(mProgressText, enabled);
    }

    @Override
    public void resetEffect() {
        ViewUtils.setVisibleOrGone(mProgressText, false);
    }
}
