/*
 * Connects a VideoCropFragment to its layout. Two view fields are set on the target, and the
 * cancel and apply buttons forward debounced clicks to its onClick. unbind reverses all of it,
 * once.
 */
package com.jalralin.instashot.fragment.video;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalralin.instashot.R;
import com.jalralin.instashot.widget.CropFrameView;

/**
 * Binds the crop screen's views and routes its buttons to target.onClick.
 */
public class VideoCropFragment_ViewBinding implements Unbinder {
    private VideoCropFragment target;
    private View viewBtnCancel;
    private View viewBtnApply;

    public VideoCropFragment_ViewBinding(final VideoCropFragment target, View source) {
        this.target = target;

        View view;
        // Throws, naming the field, if the id is missing or the view is not of the stated type.
        target.mCropFrameView = Utils.findRequiredViewAsType(source, R.id.crop_frame_view, "field 'mCropFrameView'", CropFrameView.class);
        target.mRatioList = Utils.findRequiredViewAsType(source, R.id.crop_ratio_list, "field 'mRatioList'", RecyclerView.class);
        // Cancel and apply share target.onClick, which tells them apart by view id.
        view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onClick'");
        viewBtnCancel = view;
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
        VideoCropFragment target = this.target;
        // Unbinding twice throws, since target was cleared the first time.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mCropFrameView = null;
        target.mRatioList = null;

        // Clearing the listeners drops their hold on the target.
        viewBtnCancel.setOnClickListener(null);
        viewBtnCancel = null;
        viewBtnApply.setOnClickListener(null);
        viewBtnApply = null;
    }
}
