/*
 * Shows one music clip's volume and the volume of the video clips under it, forwarding edits to
 * VideoAudioVolumePresenter, which it creates and which calls back through the VideoFilterView
 * methods. Each bar's label follows its progress as a percent. Touching a bar pauses playback.
 * Letting go of the music bar resumes from the current position, and letting go of the video bar
 * applies its final value to the tracks. The icons toggle mute, and their alpha shows the state
 * the presenter reports. Apply calls onConfirm, while back calls onApply and is always consumed.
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
import com.jalralin.instashot.common.AudioClip;
import com.jalralin.instashot.widget.WaveTrackSeekBar;
import com.jalralin.mvp.presenter.VideoAudioVolumePresenter;
import com.jalralin.mvp.view.VideoFilterView;

import java.util.Locale;

/**
 * The volume of a music clip (VideoAudioVolumePresenter, "Key.Selected.Music.Index"): the clip on
 * its wave strip (scrolling it moves the playhead), its volume with mute, and the volume of the
 * video clips under it with theirs. The other music clips are silent while it is open; apply and
 * back give them back.
 */
public class VideoAudioVolumeFragment extends VideoEditBaseFragment<VideoFilterView, VideoAudioVolumePresenter>
        implements VideoFilterView {

    @BindView(R.id.audio_volume_current_time)
    TextView mCurrentTime;
    @BindView(R.id.audio_volume_total_time)
    TextView mTotalTime;
    @BindView(R.id.audio_volume_wave_seek_bar)
    WaveTrackSeekBar mWaveSeekBar;
    @BindView(R.id.music_volume_icon)
    ImageView mMusicVolumeIcon;
    @BindView(R.id.music_volume_seek_bar)
    SeekBar mMusicVolumeSeekBar;
    @BindView(R.id.music_volume_text)
    TextView mMusicVolumeText;
    @BindView(R.id.video_volume_icon)
    ImageView mVideoVolumeIcon;
    @BindView(R.id.video_volume_seek_bar)
    SeekBar mVideoVolumeSeekBar;
    @BindView(R.id.video_volume_text)
    TextView mVideoVolumeText;

    @Override
    protected VideoAudioVolumePresenter createPresenter(VideoFilterView view) {
        return new VideoAudioVolumePresenter(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_audio_volume_layout;
    }

    @Override
    protected String getLogTag() {
        return "VideoAudioVolumeFragment";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mWaveSeekBar.setScrollCallback(presenter.createScrollCallback());
        mMusicVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label is set before the fromUser check, so setFilterIndex's programmatic
                // changes update it too. Only drags are sent back to the presenter.
                mMusicVolumeText.setText(percent(progress));
                if (fromUser) {
                    presenter.setVolumeProgress(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                presenter.pausePlayer();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Playback, paused when the drag began, resumes at the player's current position.
                presenter.playFromCurrentPosition();
            }
        });
        // The video volume runs from 0 to 200, so its label can read up to "200%". The music bar's
        // maximum comes from setFilterProgress instead.
        mVideoVolumeSeekBar.setMax(200);
        mVideoVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mVideoVolumeText.setText(percent(progress));
                if (fromUser) {
                    // While dragging, the value only updates the apply state; it reaches the
                    // tracks once, on release.
                    presenter.updateApplyEnabled(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                presenter.pausePlayer();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The final progress is read from the bar because this callback carries no value.
                presenter.applyVolumeToTracks(seekBar.getProgress());
            }
        });
    }

    private static String percent(int progress) {
        // Formats a progress as a whole percent, so 150 becomes "150%". One bar unit is one
        // percent.
        return String.format(Locale.ENGLISH, "%d%%", progress);
    }

    @OnClick({R.id.audio_volume_apply, R.id.music_volume_icon, R.id.video_volume_icon})
    @Override
    public void onClick(View v) {
        // Apply and the two icons are the bound ids, and any other id goes to the base fragment.
        switch (v.getId()) {
            case R.id.audio_volume_apply:
                presenter.onConfirm();
                break;
            case R.id.music_volume_icon:
                presenter.toggleMute();
                break;
            case R.id.video_volume_icon:
                presenter.toggleTrackMute();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Back keeps the volume too: the other music clips must get their sound back.
     */
    @Override
    public boolean shouldInterceptBack() {
        presenter.onApply();
        // Returning true consumes back here, whatever onApply does.
        return true;
    }

    @Override
    public void setFilterProgress(int max) {
        mMusicVolumeSeekBar.setMax(max);
    }

    @Override
    public void setFilterLevel(int progress) {
        mVideoVolumeSeekBar.setProgress(progress);
    }

    @Override
    public void setFilterIndex(int progress) {
        mMusicVolumeSeekBar.setProgress(progress);
    }

    @Override
    public void setFilterState(boolean audible, int volumeMode) {
        // The icon is dimmed to 0.4 alpha when the presenter reports the music as not audible.
        mMusicVolumeIcon.setAlpha(audible ? 1f : 0.4f);
    }

    @Override
    public void setFilterEnabled(boolean enabled) {
        // The video icon uses the same dimming, driven by the enabled flag.
        mVideoVolumeIcon.setAlpha(enabled ? 1f : 0.4f);
    }

    @Override
    public void showFilterDuration(String text) {
        mTotalTime.setText(text);
    }

    @Override
    public void showFilterClip(AudioClip clip, long totalDurationUs, long positionUs) {
        mWaveSeekBar.setClip(clip, totalDurationUs, positionUs);
    }

    @Override
    public void showFilterPath(String text) {
        mCurrentTime.setText(text);
    }

    @Override
    public void showFilterThumbnail(byte[] data, AudioClip clip) {
        mWaveSeekBar.setWaveform(data, clip);
    }

    @Override
    public void setFilterStart(long timeUs) {
        mWaveSeekBar.scrollToTime(timeUs);
    }

    /**
     * The editor's toolbar comes back with the screen's closing (onDestroyView).
     */
    @Override
    public void restoreToolbar() {
    }
}
