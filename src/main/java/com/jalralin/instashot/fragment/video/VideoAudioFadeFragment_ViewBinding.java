/*
 * Connects a VideoAudioFadeFragment to its inflated layout. Seven views are looked up by id,
 * checked against their expected types and stored in the fragment's fields. The apply view gets a
 * click listener that passes it to the fragment's onClick. The seek bar and strip listeners are
 * not set here, since the fragment attaches those in onViewCreated. unbind must run once; it nulls
 * every field it set and removes the apply listener.
 */
package com.jalralin.instashot.fragment.video;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalralin.instashot.R;
import com.jalralin.instashot.widget.WaveTrackSeekBar;

/**
 * Binds the fade screen's times, wave strip and the two fade rows, and routes apply to
 * target.onClick. unbind releases them.
 */
public class VideoAudioFadeFragment_ViewBinding implements Unbinder {
    private VideoAudioFadeFragment target;
    private View viewAudioFadeApply;

    /**
     * Any lookup that finds no view with the id, or one of another type, throws with the quoted
     * name. target is final so the anonymous listener can capture it.
     */
    public VideoAudioFadeFragment_ViewBinding(final VideoAudioFadeFragment target, View source) {
        this.target = target;

        View view;
        target.mCurrentTime = Utils.findRequiredViewAsType(source, R.id.audio_fade_current_time, "field 'mCurrentTime'", TextView.class);
        target.mTotalTime = Utils.findRequiredViewAsType(source, R.id.audio_fade_total_time, "field 'mTotalTime'", TextView.class);
        target.mWaveSeekBar = Utils.findRequiredViewAsType(source, R.id.audio_fade_wave_seek_bar, "field 'mWaveSeekBar'", WaveTrackSeekBar.class);
        target.mFadeInSeekBar = Utils.findRequiredViewAsType(source, R.id.fade_in_seek_bar, "field 'mFadeInSeekBar'", SeekBar.class);
        target.mFadeInText = Utils.findRequiredViewAsType(source, R.id.fade_in_text, "field 'mFadeInText'", TextView.class);
        target.mFadeOutSeekBar = Utils.findRequiredViewAsType(source, R.id.fade_out_seek_bar, "field 'mFadeOutSeekBar'", SeekBar.class);
        target.mFadeOutText = Utils.findRequiredViewAsType(source, R.id.fade_out_text, "field 'mFadeOutText'", TextView.class);
        view = Utils.findRequiredView(source, R.id.audio_fade_apply, "method 'onClick'");
        viewAudioFadeApply = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        VideoAudioFadeFragment target = this.target;
        // Repeat calls throw here because the first call nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mCurrentTime = null;
        target.mTotalTime = null;
        target.mWaveSeekBar = null;
        target.mFadeInSeekBar = null;
        target.mFadeInText = null;
        target.mFadeOutSeekBar = null;
        target.mFadeOutText = null;

        viewAudioFadeApply.setOnClickListener(null);
        viewAudioFadeApply = null;
    }
}
