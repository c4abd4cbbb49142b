/*
 * Shows and edits one clip's volume through VideoSpeedPresenter, which calls back through
 * AudioTrackView. Slider moves by the user go to the presenter while the label follows every
 * change. Grabbing the slider pauses playback, and letting go applies the volume and plays. The
 * presenter's setMuted, setProgress and onApplyStarted update the mute button, the slider and the
 * enabled state. Back and the apply button both go through applyAndClose.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalralin.instashot.R;
import com.jalralin.mvp.presenter.VideoSpeedPresenter;
import com.jalralin.mvp.view.AudioTrackView;

/**
 * The volume screen of a video clip (VideoSpeedPresenter): 0 to 200 %, mute, for this clip or
 * all clips. The clip plays at the new volume when the slider is let go; back applies too.
 */
public class VideoVolumeFragment extends VideoEditBaseFragment<AudioTrackView, VideoSpeedPresenter>
        implements AudioTrackView, SeekBar.OnSeekBarChangeListener {

    @BindView(R.id.btn_mute)
    ImageView mMuteButton;
    @BindView(R.id.volume_seek_bar)
    SeekBar mVolumeSeekBar;
    @BindView(R.id.text_volume)
    TextView mVolumeText;

    @Override
    protected VideoSpeedPresenter createPresenter(AudioTrackView view) {
        return new VideoSpeedPresenter(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_volume_layout;
    }

    @Override
    protected String getLogTag() {
        return "VideoVolumeFragment";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without this listener, slider moves reach neither the presenter nor the percentage
        // label.
        mVolumeSeekBar.setOnSeekBarChangeListener(this);
    }

    @OnClick({R.id.btn_mute, R.id.btn_apply_all, R.id.btn_apply})
    @Override
    public void onClick(View v) {
        // Ids other than the three below fall through to the base class's handling.
        switch (v.getId()) {
            case R.id.btn_mute:
                mPresenter.toggleMute();
                break;
            case R.id.btn_apply_all:
                mPresenter.applyVolumeToAll();
                break;
            case R.id.btn_apply:
                mPresenter.applyAndClose();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public boolean shouldInterceptBack() {
        // The result of applyAndClose decides whether the back press is taken here.
        return mPresenter.applyAndClose();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // setProgress from the presenter also lands here with fromUser false, so a value the
        // presenter set is not sent back to it.
        if (fromUser) {
            mPresenter.setVolumeByProgress(progress);
        }
        // The label is set on every change, including ones from the presenter; for example,
        // progress 150 is formatted into volume_percent.
        mVolumeText.setText(getViewResources().getString(R.string.volume_percent, progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Playback pauses while the thumb is held. onStopTrackingTouch resumes it with the new
        // volume.
        mPresenter.pauseForVolumeChange();
    }

    /**
     * The clip takes the volume and plays it.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mPresenter.applyVolumeAndPlay();
    }

    // AudioTrackView

    /**
     * True when the clip has sound (a volume above 0).
     */
    @Override
    public void setMuted(boolean muted) {
        // Selected when not muted. Alpha is 1 when muted and 0.4 when not, so muted=true gives an
        // unselected button at full opacity.
        mMuteButton.setSelected(!muted);
        mMuteButton.setAlpha(muted ? 1f : 0.4f);
    }

    @Override
    public void setProgress(int progress) {
        mVolumeSeekBar.setProgress(progress);
        mVolumeText.setText(getViewResources().getString(R.string.volume_percent, progress));
    }

    @Override
    public void updateSeekPosition(int clipIndex, long timeUs) {
        // The presenter's seek position is handed to the base class as a track offset.
        setTrackOffset(clipIndex, timeUs);
    }

    @Override
    public void onApplyStarted() {
        // Both controls are disabled once applying starts, so the volume can't be changed while it
        // is applied.
        mVolumeSeekBar.setEnabled(false);
        mMuteButton.setEnabled(false);
    }

    @Override
    public void setCurrentTimeText(String text) {
        // The current time text is shown through showError.
        showError(text);
    }
}
