/*
 * Connects a VideoAudioMarkFragment to its inflated layout. Six views are looked up, type-checked
 * and stored in the fragment's fields. Four views then get click listeners that pass the clicked
 * view to the fragment's onClick, where its id picks the action. The mark button and both jump
 * buttons are fetched twice: once typed for the field, and once as plain views kept here. That way
 * unbind can still remove their listeners after the fragment's fields are nulled. unbind may run
 * once, and a second call throws.
 */
package com.jalralin.instashot.fragment.video;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalralin.instashot.R;
import com.jalralin.instashot.widget.WaveTrackSeekBar;

/**
 * Binds the mark screen's times, wave strip and mark buttons, and routes apply, the mark button
 * and the two jumps to target.onClick. unbind releases them.
 */
public class VideoAudioMarkFragment_ViewBinding implements Unbinder {
    private VideoAudioMarkFragment target;
    private View viewAudioMarkApply;
    private View viewMarkToggle;
    private View viewMarkPrevious;
    private View viewMarkNext;

    /**
     * A missing id, or a view that is not of the requested type, throws with the quoted name.
     * target is final so the four listeners can capture it.
     */
    public VideoAudioMarkFragment_ViewBinding(final VideoAudioMarkFragment target, View source) {
        this.target = target;

        View view;
        target.mCurrentTime = Utils.findRequiredViewAsType(source, R.id.audio_mark_current_time, "field 'mCurrentTime'", TextView.class);
        target.mTotalTime = Utils.findRequiredViewAsType(source, R.id.audio_mark_total_time, "field 'mTotalTime'", TextView.class);
        target.mWaveSeekBar = Utils.findRequiredViewAsType(source, R.id.audio_mark_wave_seek_bar, "field 'mWaveSeekBar'", WaveTrackSeekBar.class);
        target.mMarkToggle = Utils.findRequiredViewAsType(source, R.id.mark_toggle, "field 'mMarkToggle'", ImageView.class);
        target.mMarkPrevious = Utils.findRequiredViewAsType(source, R.id.mark_previous, "field 'mMarkPrevious'", ImageView.class);
        target.mMarkNext = Utils.findRequiredViewAsType(source, R.id.mark_next, "field 'mMarkNext'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.audio_mark_apply, "method 'onClick'");
        viewAudioMarkApply = view;
        // ButterKnife's debouncing listener ignores taps on any of its listeners until the main
        // thread has run past the first tap's handling. A fast double tap therefore reaches
        // onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.mark_toggle, "method 'onClick'");
        viewMarkToggle = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.mark_previous, "method 'onClick'");
        viewMarkPrevious = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.mark_next, "method 'onClick'");
        viewMarkNext = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        VideoAudioMarkFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is nulled before the rest, so a second call throws above instead of calling
        // setOnClickListener on a null field.
        this.target = null;

        target.mCurrentTime = null;
        target.mTotalTime = null;
        target.mWaveSeekBar = null;
        target.mMarkToggle = null;
        target.mMarkPrevious = null;
        target.mMarkNext = null;

        viewAudioMarkApply.setOnClickListener(null);
        viewAudioMarkApply = null;
        viewMarkToggle.setOnClickListener(null);
        viewMarkToggle = null;
        viewMarkPrevious.setOnClickListener(null);
        viewMarkPrevious = null;
        viewMarkNext.setOnClickListener(null);
        viewMarkNext = null;
    }
}
