/*
 * Butter Knife binding for the photo duration screen. Three views go into fragment fields. The
 * cancel, apply-to-all and apply buttons each get a debouncing listener that forwards the tapped
 * view to target.onClick, which switches on its id. The button views are kept so unbind can detach
 * those listeners; unbind may run only once.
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

/**
 * Binds the photo duration screen's views and routes its buttons to target.onClick.
 */
public class ImageTrimFragment_ViewBinding implements Unbinder {
    private ImageTrimFragment target;
    /**
     * Held only so unbind can remove the click listeners; the fragment has no fields for the
     * cancel and apply buttons.
     */
    private View viewBtnCancel;
    private View viewBtnApplyAll;
    private View viewBtnApply;

    public ImageTrimFragment_ViewBinding(final ImageTrimFragment target, View source) {
        this.target = target;

        View view;
        target.mDurationText = Utils.findRequiredViewAsType(source, R.id.text_duration, "field 'mDurationText'", TextView.class);
        target.mDurationSeekBar = Utils.findRequiredViewAsType(source, R.id.duration_seek_bar, "field 'mDurationSeekBar'", SeekBar.class);
        // btn_apply_all is bound twice: here as mApplyAllButton, whose visibility setImporting
        // toggles, and again below for its click.
        target.mApplyAllButton = Utils.findRequiredViewAsType(source, R.id.btn_apply_all, "field 'mApplyAllButton'", ImageView.class);
        // findRequiredView throws if the id is absent; the description names the bound method in
        // that error.
        view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onClick'");
        viewBtnCancel = view;
        // DebouncingOnClickListener ignores further clicks on any debounced view until its posted
        // re-enable runs, so a quick double tap forwards one click.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The tapped view is passed on so onClick can pick the action by its id.
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_apply_all, "method 'onClick'");
        viewBtnApplyAll = view;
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
        ImageTrimFragment target = this.target;
        // A second unbind fails here rather than touching the fragment again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mDurationText = null;
        target.mDurationSeekBar = null;
        target.mApplyAllButton = null;

        // Each listener is removed before its reference drops, so the anonymous classes, which
        // capture target, stop being reachable from the buttons.
        viewBtnCancel.setOnClickListener(null);
        viewBtnCancel = null;
        viewBtnApplyAll.setOnClickListener(null);
        viewBtnApplyAll = null;
        viewBtnApply.setOnClickListener(null);
        viewBtnApply = null;
    }
}
