/*
 * Connects a VideoAudioVolumeFragment to its inflated layout. The constructor writes nine view
 * fields straight into the target and gives three clickable views a listener that forwards to
 * target.onClick. Those three views are kept here because unbind must remove their listeners.
 * unbind then nulls every field, and a second call throws.
 */
package com.jalralin.instashot.fragment.video;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalralin.instashot.R;
import com.jalralin.instashot.widget.WaveTrackSeekBar;

/**
 * Binds the volume screen's times, wave strip and two volume rows, and routes apply and the two
 * mute icons to target.onClick. unbind releases them.
 */
public class VideoAudioVolumeFragment_ViewBinding implements Unbinder {
    /**
     * The bound fragment. It is null once unbind has run, which is how a repeated unbind is
     * detected.
     */
    private VideoAudioVolumeFragment target;
    /**
     * Kept only so unbind can clear the listener set on it.
     */
    private View viewAudioVolumeApply;
    private View viewMusicVolumeIcon;
    private View viewVideoVolumeIcon;

    public VideoAudioVolumeFragment_ViewBinding(final VideoAudioVolumeFragment target, View source) {
        this.target = target;

        View view;
        // Each lookup throws an IllegalStateException naming the quoted field if the id is missing
        // or the view has another type. A layout change therefore shows up here rather than as a
        // later null.
        target.mCurrentTime = Utils.findRequiredViewAsType(source, R.id.audio_volume_current_time, "field 'mCurrentTime'", TextView.class);
        target.mTotalTime = Utils.findRequiredViewAsType(source, R.id.audio_volume_total_time, "field 'mTotalTime'", TextView.class);
        target.mWaveSeekBar = Utils.findRequiredViewAsType(source, R.id.audio_volume_wave_seek_bar, "field 'mWaveSeekBar'", WaveTrackSeekBar.class);
        // The music icon is bound as a field here and, below, as a click source; both point at the
        // same view, as does the video icon.
        target.mMusicVolumeIcon = Utils.findRequiredViewAsType(source, R.id.music_volume_icon, "field 'mMusicVolumeIcon'", ImageView.class);
        target.mMusicVolumeSeekBar = Utils.findRequiredViewAsType(source, R.id.music_volume_seek_bar, "field 'mMusicVolumeSeekBar'", SeekBar.class);
        target.mMusicVolumeText = Utils.findRequiredViewAsType(source, R.id.music_volume_text, "field 'mMusicVolumeText'", TextView.class);
        target.mVideoVolumeIcon = Utils.findRequiredViewAsType(source, R.id.video_volume_icon, "field 'mVideoVolumeIcon'", ImageView.class);
        target.mVideoVolumeSeekBar = Utils.findRequiredViewAsType(source, R.id.video_volume_seek_bar, "field 'mVideoVolumeSeekBar'", SeekBar.class);
        target.mVideoVolumeText = Utils.findRequiredViewAsType(source, R.id.video_volume_text, "field 'mVideoVolumeText'", TextView.class);
        view = Utils.findRequiredView(source, R.id.audio_volume_apply, "method 'onClick'");
        viewAudioVolumeApply = view;
        // DebouncingOnClickListener drops a click that follows another before the main thread has
        // run its re-enable post, so a quick double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.music_volume_icon, "method 'onClick'");
        viewMusicVolumeIcon = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.video_volume_icon, "method 'onClick'");
        viewVideoVolumeIcon = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        VideoAudioVolumeFragment target = this.target;
        // A second unbind finds target null and throws instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the fragment's references to the old view tree.
        target.mCurrentTime = null;
        target.mTotalTime = null;
        target.mWaveSeekBar = null;
        target.mMusicVolumeIcon = null;
        target.mMusicVolumeSeekBar = null;
        target.mMusicVolumeText = null;
        target.mVideoVolumeIcon = null;
        target.mVideoVolumeSeekBar = null;
        target.mVideoVolumeText = null;

        // The anonymous listeners hold the target. Removing them stops the views from keeping the
        // fragment reachable.
        viewAudioVolumeApply.setOnClickListener(null);
        viewAudioVolumeApply = null;
        viewMusicVolumeIcon.setOnClickListener(null);
        viewMusicVolumeIcon = null;
        viewVideoVolumeIcon.setOnClickListener(null);
        viewVideoVolumeIcon = null;
    }
}
