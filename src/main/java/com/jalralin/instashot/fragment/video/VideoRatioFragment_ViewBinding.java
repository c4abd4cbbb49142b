/*
 * Fills the canvas screen's fields by id from the inflated root and hooks the fit, fill, blur and
 * apply buttons to the fragment's onClick through debouncing listeners. unbind clears the fields
 * and listeners and may run only once per binding.
 */
package com.jalralin.instashot.fragment.video;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalralin.instashot.R;

/**
 * Binds the canvas screen's views and routes its buttons to target.onClick.
 */
public class VideoRatioFragment_ViewBinding implements Unbinder {
    /**
     * Null after unbind; that is what makes a second unbind throw.
     */
    private VideoRatioFragment target;
    /**
     * The button views are kept only so unbind can remove the listeners set here.
     */
    private View viewBtnFit;
    private View viewBtnFill;
    private View viewBtnBlur;
    private View viewBtnApply;

    public VideoRatioFragment_ViewBinding(final VideoRatioFragment target, View source) {
        this.target = target;

        View view;
        // Each lookup throws if the id is missing from the layout or the view has another type,
        // and names the field in the message.
        target.mRatioText = Utils.findRequiredViewAsType(source, R.id.text_ratio, "field 'mRatioText'", TextView.class);
        target.mClipSizeText = Utils.findRequiredViewAsType(source, R.id.text_clip_size, "field 'mClipSizeText'", TextView.class);
        target.mRatioList = Utils.findRequiredViewAsType(source, R.id.ratio_list, "field 'mRatioList'", RecyclerView.class);
        target.mFitButton = Utils.findRequiredViewAsType(source, R.id.btn_fit, "field 'mFitButton'", TextView.class);
        target.mFillButton = Utils.findRequiredViewAsType(source, R.id.btn_fill, "field 'mFillButton'", TextView.class);
        target.mBlurButton = Utils.findRequiredViewAsType(source, R.id.btn_blur, "field 'mBlurButton'", TextView.class);
        // Plain views need no cast, so they use findRequiredView.
        target.mCurrentColor = Utils.findRequiredView(source, R.id.current_color, "field 'mCurrentColor'");
        target.mBackgroundLayout = Utils.findRequiredView(source, R.id.background_layout, "field 'mBackgroundLayout'");
        target.mColorList = Utils.findRequiredViewAsType(source, R.id.color_list, "field 'mColorList'", RecyclerView.class);
        target.mProHint = Utils.findRequiredViewAsType(source, R.id.text_pro_hint, "field 'mProHint'", TextView.class);
        target.mHorizontalGuide = Utils.findRequiredView(source, R.id.guide_horizontal, "field 'mHorizontalGuide'");
        target.mVerticalGuide = Utils.findRequiredView(source, R.id.guide_vertical, "field 'mVerticalGuide'");
        // btn_fit was bound above as mFitButton; this second lookup only wires its click.
        view = Utils.findRequiredView(source, R.id.btn_fit, "method 'onClick'");
        viewBtnFit = view;
        // The debouncing listener drops taps that land in quick succession, so a fast double tap
        // reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_fill, "method 'onClick'");
        viewBtnFill = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_blur, "method 'onClick'");
        viewBtnBlur = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // btn_apply has no field on the fragment; it is looked up only for its click.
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
        VideoRatioFragment target = this.target;
        // Guards against a second unbind.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields leaves the fragment holding no views after its view is gone.
        target.mRatioText = null;
        target.mClipSizeText = null;
        target.mRatioList = null;
        target.mFitButton = null;
        target.mFillButton = null;
        target.mBlurButton = null;
        target.mCurrentColor = null;
        target.mBackgroundLayout = null;
        target.mColorList = null;
        target.mProHint = null;
        target.mHorizontalGuide = null;
        target.mVerticalGuide = null;

        // Removing the listeners stops the views from reaching the fragment through target.
        viewBtnFit.setOnClickListener(null);
        viewBtnFit = null;
        viewBtnFill.setOnClickListener(null);
        viewBtnFill = null;
        viewBtnBlur.setOnClickListener(null);
        viewBtnBlur = null;
        viewBtnApply.setOnClickListener(null);
        viewBtnApply = null;
    }
}
