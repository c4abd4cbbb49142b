/*
 * Fills the voice-over screen's fields by id from the inflated root and hooks apply, record and
 * delete to the fragment's onClick through debouncing listeners. unbind reverses both and may run
 * only once.
 */
package com.jalralin.instashot.fragment.video;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalralin.instashot.R;
import com.jalralin.track.layouts.RecordTrackPanel;

/**
 * Binds the voice-over screen's times, spinner, record track and buttons, and routes apply, record
 * and delete to target.onClick. unbind releases them.
 */
public class VideoRecordFragment_ViewBinding implements Unbinder {
    /**
     * Null after unbind; a second unbind then throws.
     */
    private VideoRecordFragment target;
    /**
     * The clickable views are kept so unbind can remove their listeners.
     */
    private View viewRecordApply;
    private View viewRecordButton;
    private View viewRecordDelete;

    public VideoRecordFragment_ViewBinding(final VideoRecordFragment target, View source) {
        this.target = target;

        View view;
        // Each lookup throws if the id is missing or the view is not of the named type, e.g. a
        // record_track_panel that is not a RecordTrackPanel.
        target.mCurrentTime = Utils.findRequiredViewAsType(source, R.id.record_current_time, "field 'mCurrentTime'", TextView.class);
        target.mTotalTime = Utils.findRequiredViewAsType(source, R.id.record_total_time, "field 'mTotalTime'", TextView.class);
        target.mProgress = Utils.findRequiredViewAsType(source, R.id.record_progress, "field 'mProgress'", ProgressBar.class);
        target.mTrackPanel = Utils.findRequiredViewAsType(source, R.id.record_track_panel, "field 'mTrackPanel'", RecordTrackPanel.class);
        target.mRecordButton = Utils.findRequiredViewAsType(source, R.id.record_button, "field 'mRecordButton'", ImageView.class);
        target.mDeleteButton = Utils.findRequiredViewAsType(source, R.id.record_delete, "field 'mDeleteButton'", ImageView.class);
        // record_apply has no field on the fragment; it is looked up only for its click.
        view = Utils.findRequiredView(source, R.id.record_apply, "method 'onClick'");
        viewRecordApply = view;
        // Rapid repeat taps are dropped, so one fast double tap on record does not start and stop
        // at once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // record_button is also the mRecordButton field; this lookup only wires the click.
        view = Utils.findRequiredView(source, R.id.record_button, "method 'onClick'");
        viewRecordButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.record_delete, "method 'onClick'");
        viewRecordDelete = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        VideoRecordFragment target = this.target;
        // Guards against unbinding twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mCurrentTime = null;
        target.mTotalTime = null;
        target.mProgress = null;
        target.mTrackPanel = null;
        target.mRecordButton = null;
        target.mDeleteButton = null;

        // Listeners go before the references, so the views keep no path back to the fragment.
        viewRecordApply.setOnClickListener(null);
        viewRecordApply = null;
        viewRecordButton.setOnClickListener(null);
        viewRecordButton = null;
        viewRecordDelete.setOnClickListener(null);
        viewRecordDelete = null;
    }
}
