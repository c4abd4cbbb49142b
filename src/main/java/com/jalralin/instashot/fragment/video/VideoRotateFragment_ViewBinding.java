/*
 * Binds the rotate screen's buttons when it is constructed. Each required view is looked up in the
 * inflated source and kept in a field so unbind can detach it. Each gets a debouncing listener
 * that forwards the click to the fragment's onClick. unbind may run only once; a second call
 * throws because target is already null.
 */
package com.jalralin.instashot.fragment.video;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalralin.instashot.R;

/**
 * Routes the rotate screen's buttons to target.onClick.
 */
public class VideoRotateFragment_ViewBinding implements Unbinder {
    private VideoRotateFragment target;
    private View viewBtnRotate;
    private View viewBtnFlip;
    private View viewBtnApply;

    public VideoRotateFragment_ViewBinding(final VideoRotateFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails if the layout lacks the id, and the description string names the
        // bound method in that error.
        view = Utils.findRequiredView(source, R.id.btn_rotate, "method 'onClick'");
        viewBtnRotate = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_flip, "method 'onClick'");
        viewBtnFlip = view;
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
        VideoRotateFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first marks the binding as spent, which is what the null check above
        // relies on for any later call.
        this.target = null;


        viewBtnRotate.setOnClickListener(null);
        viewBtnRotate = null;
        viewBtnFlip.setOnClickListener(null);
        viewBtnFlip = null;
        viewBtnApply.setOnClickListener(null);
        viewBtnApply = null;
    }
}
