/*
 * Shows one music clip's fade settings and forwards edits to VideoAudioFadePresenter, which it
 * creates and which calls back through the VideoCutView methods. Those callbacks fill the wave
 * strip, the time labels and the two fade bars. Scrolling the strip goes to a scroll callback made
 * by the presenter. Dragging a fade bar sends its progress, and touching either bar starts the
 * fade preview. On release, playback either starts from the beginning or seeks to the end. One bar
 * unit is a tenth of a second, so the labels show progress times 100,000 microseconds.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalralin.instashot.R;
import com.jalralin.instashot.common.AudioClip;
import com.jalralin.instashot.widget.WaveTrackSeekBar;
import com.jalralin.mvp.presenter.VideoAudioFadePresenter;
import com.jalralin.mvp.view.VideoCutView;

import java.util.Locale;

/**
 * The fades of a music clip (VideoAudioFadePresenter, "Key.Selected.Music.Index"): the clip on
 * its wave strip and its fade-in and fade-out lengths in tenths of a second. Letting a bar go
 * plays the fade (the start for a fade-in, the end for a fade-out); apply and back keep them.
 */
public class VideoAudioFadeFragment extends VideoEditBaseFragment<VideoCutView, VideoAudioFadePresenter>
        implements VideoCutView {

    @BindView(R.id.audio_fade_current_time)
    TextView mCurrentTime;
    @BindView(R.id.audio_fade_total_time)
    TextView mTotalTime;
    @BindView(R.id.audio_fade_wave_seek_bar)
    WaveTrackSeekBar mWaveSeekBar;
    @BindView(R.id.fade_in_seek_bar)
    SeekBar mFadeInSeekBar;
    @BindView(R.id.fade_in_text)
    TextView mFadeInText;
    @BindView(R.id.fade_out_seek_bar)
    SeekBar mFadeOutSeekBar;
    @BindView(R.id.fade_out_text)
    TextView mFadeOutText;

    @Override
    protected VideoAudioFadePresenter createPresenter(VideoCutView view) {
        return new VideoAudioFadePresenter(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_audio_fade_layout;
    }

    @Override
    protected String getLogTag() {
        return "VideoAudioFadeFragment";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mWaveSeekBar.setScrollCallback(presenter.createScrollCallback());
        mFadeInSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags reach the presenter. setCutStatus's setProgress also fires this
                // listener, and without the check its value would be sent straight back.
                if (fromUser) {
                    presenter.setFadeIn(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Touching either bar starts or restarts the preview before any value changes.
                presenter.playOrRestartFade();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                presenter.playFromStart();
            }
        });
        mFadeOutSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This is the same guard as on the fade-in bar, here for setCutMode's programmatic
                // changes.
                if (fromUser) {
                    presenter.setFadeOut(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                presenter.playOrRestartFade();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                presenter.seekToEnd();
            }
        });
    }

    /**
     * Formats microseconds as seconds with one decimal, so 2,500,000 becomes "2.5s".
     * Locale.ENGLISH keeps the decimal point a dot whatever the device locale.
     */
    private static String seconds(long timeUs) {
        return String.format(Locale.ENGLISH, "%.1fs", timeUs / 1000000f);
    }

    @OnClick(R.id.audio_fade_apply)
    @Override
    public void onClick(View v) {
        // Apply is the only id bound here, and any other click falls through to the base fragment.
        if (v.getId() == R.id.audio_fade_apply) {
            presenter.dismissFragment();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public boolean shouldInterceptBack() {
        // The presenter's answer decides whether back is consumed.
        return presenter.onBackPressed();
    }

    @Override
    public void setCutProgress(int progress) {
        // Both bars share the one maximum the presenter passes, so neither fade can go past it.
        mFadeInSeekBar.setMax(progress);
        mFadeOutSeekBar.setMax(progress);
    }

    @Override
    public void setDurationText(String text) {
        mTotalTime.setText(text);
    }

    @Override
    public void showCutClip(AudioClip clip, long totalDurationUs, long positionUs) {
        mWaveSeekBar.setClip(clip, totalDurationUs, positionUs);
    }

    @Override
    public void showCutPath(String text) {
        mCurrentTime.setText(text);
    }

    @Override
    public void showCutThumbnail(byte[] data, AudioClip clip) {
        mWaveSeekBar.setWaveform(data, clip);
    }

    @Override
    public void setCutMode(int fadeOutProgress) {
        mFadeOutSeekBar.setProgress(fadeOutProgress);
        // A progress of 25 becomes 2,500,000 microseconds and shows as "2.5s". The long multiplier
        // makes the product a long before it is formatted.
        mFadeOutText.setText(seconds(fadeOutProgress * 100000L));
    }

    @Override
    public void setCutStatus(int fadeInProgress) {
        // Sets the fade-in bar and its label together, using the same tenths-to-microseconds step
        // as setCutMode.
        mFadeInSeekBar.setProgress(fadeInProgress);
        mFadeInText.setText(seconds(fadeInProgress * 100000L));
    }

    @Override
    public void setCutStart(long timeUs) {
        mWaveSeekBar.scrollToTime(timeUs);
    }

    /**
     * The fade-in's length.
     */
    @Override
    public void setCutEnd(long timeUs) {
        mFadeInText.setText(seconds(timeUs));
    }

    /**
     * The fade-out's length.
     */
    @Override
    public void setCutDuration(long durationUs) {
        mFadeOutText.setText(seconds(durationUs));
    }

    @Override
    public void closeFragment(Class cls) {
        removeFragment(cls);
    }
}
