/*
 * Looks up the volume screen's mute button, slider and label in source and stores them in the
 * fragment. It gives the mute, apply-all and apply buttons debouncing click listeners that forward
 * clicks to target.onClick. unbind clears those fields and listeners, and only a first call
 * succeeds.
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
 * Binds the clip volume screen's views and routes its buttons to target.onClick.
 */
public class VideoVolumeFragment_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; a second unbind sees null and throws.
     */
    private VideoVolumeFragment target;
    /**
     * Kept so unbind can detach this listener without relying on the fragment's fields.
     */
    private View viewBtnMute;
    /**
     * Apply-all has no fragment field, so this is its only reference.
     */
    private View viewBtnApplyAll;
    private View viewBtnApply;

    public VideoVolumeFragment_ViewBinding(final VideoVolumeFragment target, View source) {
        this.target = target;

        View view;
        target.mMuteButton = Utils.findRequiredViewAsType(source, R.id.btn_mute, "field 'mMuteButton'", ImageView.class);
        target.mVolumeSeekBar = Utils.findRequiredViewAsType(source, R.id.volume_seek_bar, "field 'mVolumeSeekBar'", SeekBar.class);
        target.mVolumeText = Utils.findRequiredViewAsType(source, R.id.text_volume, "field 'mVolumeText'", TextView.class);
        // btn_mute is looked up again as a plain View, this time for the click listener.
        view = Utils.findRequiredView(source, R.id.btn_mute, "method 'onClick'");
        viewBtnMute = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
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
        VideoVolumeFragment target = this.target;
        // Guard against a repeated unbind.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mMuteButton = null;
        target.mVolumeSeekBar = null;
        target.mVolumeText = null;

        // Each listener captures target, so it is removed to keep the views from holding the
        // fragment.
        viewBtnMute.setOnClickListener(null);
        viewBtnMute = null;
        viewBtnApplyAll.setOnClickListener(null);
        viewBtnApplyAll = null;
        viewBtnApply.setOnClickListener(null);
        viewBtnApply = null;
    }
}
