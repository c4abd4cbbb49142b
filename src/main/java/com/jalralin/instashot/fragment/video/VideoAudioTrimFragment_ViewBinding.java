/*
 * Connects a VideoAudioTrimFragment to its inflated layout. Six views are looked up by id,
 * type-checked and stored in the fragment's fields. The apply view gets a listener that passes it
 * to the fragment's onClick. The cut bar's own listener is attached by the fragment, not here.
 * unbind must run once, after which the fields are null and apply has no listener.
 */
package com.jalralin.instashot.fragment.video;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalralin.instashot.R;
import com.jalralin.instashot.widget.AudioEditCutSeekBar;

/**
 * Binds the trim screen's times, cut bar and labels, and routes apply to target.onClick. unbind
 * releases them.
 */
public class VideoAudioTrimFragment_ViewBinding implements Unbinder {
    private VideoAudioTrimFragment target;
    private View viewAudioTrimApply;

    /**
     * A missing id, or a view of another type, throws with the quoted field or method name. target
     * is final because the apply listener captures it.
     */
    public VideoAudioTrimFragment_ViewBinding(final VideoAudioTrimFragment target, View source) {
        this.target = target;

        View view;
        target.mCurrentTime = Utils.findRequiredViewAsType(source, R.id.audio_trim_current_time, "field 'mCurrentTime'", TextView.class);
        target.mTotalTime = Utils.findRequiredViewAsType(source, R.id.audio_trim_total_time, "field 'mTotalTime'", TextView.class);
        target.mCutSeekBar = Utils.findRequiredViewAsType(source, R.id.audio_edit_cut_seek_bar, "field 'mCutSeekBar'", AudioEditCutSeekBar.class);
        target.mProgressText = Utils.findRequiredViewAsType(source, R.id.trim_progress_text, "field 'mProgressText'", TextView.class);
        target.mStartText = Utils.findRequiredViewAsType(source, R.id.trim_start_text, "field 'mStartText'", TextView.class);
        target.mEndText = Utils.findRequiredViewAsType(source, R.id.trim_end_text, "field 'mEndText'", TextView.class);
        view = Utils.findRequiredView(source, R.id.audio_trim_apply, "method 'onClick'");
        viewAudioTrimApply = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        VideoAudioTrimFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mCurrentTime = null;
        target.mTotalTime = null;
        target.mCutSeekBar = null;
        target.mProgressText = null;
        target.mStartText = null;
        target.mEndText = null;

        // Removing the listener drops the view's hold on the listener that captures the fragment.
        viewAudioTrimApply.setOnClickListener(null);
        viewAudioTrimApply = null;
    }
}
