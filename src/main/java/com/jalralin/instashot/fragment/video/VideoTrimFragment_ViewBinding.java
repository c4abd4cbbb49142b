/*
 * Looks up the cut screen's views in source when constructed, stores thirteen of them in the
 * fragment's fields, and gives eleven views a debouncing click listener that forwards the click to
 * target.onClick, where the fragment tells the views apart by id. Several ids are looked up twice:
 * once as a typed field and once as a plain View for the listener. The layout must already be
 * inflated, because each lookup is required and fails when the id is absent. unbind undoes all of
 * this and may be called only once per binding.
 */
package com.jalralin.instashot.fragment.video;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalralin.instashot.R;
import com.jalralin.instashot.widget.VideoTimeSeekBar;

/**
 * Binds the cut screen's views and routes its tabs, time labels and buttons to target.onClick.
 */
public class VideoTrimFragment_ViewBinding implements Unbinder {
    /**
     * Set until unbind runs; unbind uses null here to detect a second call.
     */
    private VideoTrimFragment target;
    /**
     * The views that got a listener are kept here so unbind can detach those listeners without
     * going through the fragment's fields.
     */
    private View viewBtnTrim;
    private View viewBtnCut;
    private View viewBtnSplit;
    private View viewTextStartTime;
    private View viewTextPosition;
    private View viewTextEndTime;
    /**
     * btn_cancel has no field in the fragment, so this is the only reference through which its
     * listener can be removed.
     */
    private View viewBtnCancel;
    private View viewBtnRestore;
    private View viewBtnPlay;
    private View viewBtnAddSplit;
    private View viewBtnApply;

    public VideoTrimFragment_ViewBinding(final VideoTrimFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws when the id is missing or the view is not of the given
        // class; the quoted text names the field in that error.
        target.mTimeSeekBar = Utils.findRequiredViewAsType(source, R.id.time_seek_bar, "field 'mTimeSeekBar'", VideoTimeSeekBar.class);
        target.mTrimTab = Utils.findRequiredViewAsType(source, R.id.btn_trim, "field 'mTrimTab'", TextView.class);
        target.mCutTab = Utils.findRequiredViewAsType(source, R.id.btn_cut, "field 'mCutTab'", TextView.class);
        target.mSplitTab = Utils.findRequiredViewAsType(source, R.id.btn_split, "field 'mSplitTab'", TextView.class);
        target.mStartTimeText = Utils.findRequiredViewAsType(source, R.id.text_start_time, "field 'mStartTimeText'", TextView.class);
        target.mPositionText = Utils.findRequiredViewAsType(source, R.id.text_position, "field 'mPositionText'", TextView.class);
        target.mEndTimeText = Utils.findRequiredViewAsType(source, R.id.text_end_time, "field 'mEndTimeText'", TextView.class);
        target.mDurationText = Utils.findRequiredViewAsType(source, R.id.text_cut_duration, "field 'mDurationText'", TextView.class);
        target.mTooShortHint = Utils.findRequiredViewAsType(source, R.id.text_too_short, "field 'mTooShortHint'", TextView.class);
        target.mRestoreButton = Utils.findRequiredViewAsType(source, R.id.btn_restore, "field 'mRestoreButton'", ImageView.class);
        target.mPlayButton = Utils.findRequiredViewAsType(source, R.id.btn_play, "field 'mPlayButton'", ImageView.class);
        target.mAddSplitButton = Utils.findRequiredViewAsType(source, R.id.btn_add_split, "field 'mAddSplitButton'", ImageView.class);
        target.mApplyButton = Utils.findRequiredViewAsType(source, R.id.btn_apply, "field 'mApplyButton'", ImageView.class);
        // Same id as mTrimTab, looked up again as a plain View because only a click target is
        // needed.
        view = Utils.findRequiredView(source, R.id.btn_trim, "method 'onClick'");
        viewBtnTrim = view;
        // The debouncing listener drops a click that arrives before the previous click's reset has
        // run on the main thread, so a fast double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_cut, "method 'onClick'");
        viewBtnCut = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_split, "method 'onClick'");
        viewBtnSplit = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.text_start_time, "method 'onClick'");
        viewTextStartTime = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.text_position, "method 'onClick'");
        viewTextPosition = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.text_end_time, "method 'onClick'");
        viewTextEndTime = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The cancel button is bound only for clicks, with no field.
        view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onClick'");
        viewBtnCancel = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_restore, "method 'onClick'");
        viewBtnRestore = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_play, "method 'onClick'");
        viewBtnPlay = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_add_split, "method 'onClick'");
        viewBtnAddSplit = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_apply, "method 'onClick'");
        viewBtnApply = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        VideoTrimFragment target = this.target;
        // A second unbind finds target already null and throws instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the fields leaves the fragment holding no views once its view is gone.
        target.mTimeSeekBar = null;
        target.mTrimTab = null;
        target.mCutTab = null;
        target.mSplitTab = null;
        target.mStartTimeText = null;
        target.mPositionText = null;
        target.mEndTimeText = null;
        target.mDurationText = null;
        target.mTooShortHint = null;
        target.mRestoreButton = null;
        target.mPlayButton = null;
        target.mAddSplitButton = null;
        target.mApplyButton = null;

        // Each anonymous listener captures target, so it is removed before the reference is
        // dropped; otherwise the views would keep the fragment reachable.
        viewBtnTrim.setOnClickListener(null);
        viewBtnTrim = null;
        viewBtnCut.setOnClickListener(null);
        viewBtnCut = null;
        viewBtnSplit.setOnClickListener(null);
        viewBtnSplit = null;
        viewTextStartTime.setOnClickListener(null);
        viewTextStartTime = null;
        viewTextPosition.setOnClickListener(null);
        viewTextPosition = null;
        viewTextEndTime.setOnClickListener(null);
        viewTextEndTime = null;
        viewBtnCancel.setOnClickListener(null);
        viewBtnCancel = null;
        viewBtnRestore.setOnClickListener(null);
        viewBtnRestore = null;
        viewBtnPlay.setOnClickListener(null);
        viewBtnPlay = null;
        viewBtnAddSplit.setOnClickListener(null);
        viewBtnAddSplit = null;
        viewBtnApply.setOnClickListener(null);
        viewBtnApply = null;
    }
}
