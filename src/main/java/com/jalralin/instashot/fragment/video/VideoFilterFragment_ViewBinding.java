/*
 * Fills the nineteen view fields of a VideoFilterFragment from its inflated layout and nulls them
 * again in unbind. No click listeners are set, so the binding holds only the target reference.
 * Construction fails at the first id the layout lacks.
 */
package com.jalralin.instashot.fragment.video;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalralin.instashot.R;
import com.jalralin.instashot.filter.ui.SeekBarWithTextView;
import com.jalralin.instashot.widget.CustomTabLayout;

/**
 * Butter Knife binding for VideoFilterFragment. It assigns each annotated field from the inflated
 * view.
 */
public class VideoFilterFragment_ViewBinding implements Unbinder {
    /**
     * Null after unbind; unbind checks it to refuse a second call.
     */
    private VideoFilterFragment target;

    public VideoFilterFragment_ViewBinding(VideoFilterFragment target, View source) {
        this.target = target;
        // The toolbar is bound as a plain View with findRequiredView, so its class is not checked.
        // The other lookups use findRequiredViewAsType, which also throws if the view's class does
        // not match.
        target.mToolbar = Utils.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
        target.mFilterApplyAll = Utils.findRequiredViewAsType(source, R.id.btn_apply_all, "field 'mFilterApplyAll'", ImageView.class);
        // Strength and tint apply are bound as AppCompatImageView, while the other two apply
        // buttons only need to be ImageView. The layout must supply views assignable to these
        // classes or the lookup throws.
        target.mStrengthApply = Utils.findRequiredViewAsType(source, R.id.strength_apply, "field 'mStrengthApply'", AppCompatImageView.class);
        target.mTintApply = Utils.findRequiredViewAsType(source, R.id.tint_apply, "field 'mTintApply'", AppCompatImageView.class);
        // Two RecyclerViews are bound: the filter list here and the tools list below.
        target.mFilterRecyclerView = Utils.findRequiredViewAsType(source, R.id.filter_recycler_view, "field 'mFilterRecyclerView'", RecyclerView.class);
        target.mFilterTabLayout = Utils.findRequiredViewAsType(source, R.id.filter_tab_layout, "field 'mFilterTabLayout'", CustomTabLayout.class);
        target.mFilterApply = Utils.findRequiredViewAsType(source, R.id.btn_apply, "field 'mFilterApply'", ImageView.class);
        target.mFiltersLayout = Utils.findRequiredViewAsType(source, R.id.filters_layout, "field 'mFiltersLayout'", FrameLayout.class);
        target.mAdjustLayout = Utils.findRequiredViewAsType(source, R.id.adjust_layout, "field 'mAdjustLayout'", FrameLayout.class);
        target.mToolsRecyclerView = Utils.findRequiredViewAsType(source, R.id.tools_recycler_view, "field 'mToolsRecyclerView'", RecyclerView.class);
        // Three SeekBarWithTextView controls are bound: adjust, filter strength or effect time,
        // and tint intensity.
        target.mAdjustSeekBar = Utils.findRequiredViewAsType(source, R.id.adjust_seek_bar, "field 'mAdjustSeekBar'", SeekBarWithTextView.class);
        target.mFilterStrengthOrEffectTimeSeekBar = Utils.findRequiredViewAsType(source, R.id.filter_strength_or_effect_time_seek_bar, "field 'mFilterStrengthOrEffectTimeSeekBar'", SeekBarWithTextView.class);
        // The quoted string only labels the exception message; the value is assigned to the field
        // on the left.
        target.mStrengthOrTimeTittle = Utils.findRequiredViewAsType(source, R.id.strength_or_time_tittle, "field 'mStrengthOrTimeTittle'", TextView.class);
        target.mFilterStrengthLayout = Utils.findRequiredViewAsType(source, R.id.filter_strength_layout, "field 'mFilterStrengthLayout'", FrameLayout.class);
        target.mMenuLayout = Utils.findRequiredViewAsType(source, R.id.menu_layout, "field 'mMenuLayout'", FrameLayout.class);
        target.mTintIdensitySeekBar = Utils.findRequiredViewAsType(source, R.id.tint_idensity_seek_bar, "field 'mTintIdensitySeekBar'", SeekBarWithTextView.class);
        // The tint buttons container is the only LinearLayout binding.
        target.mTintButtonsContainer = Utils.findRequiredViewAsType(source, R.id.tint_buttons_container, "field 'mTintButtonsContainer'", LinearLayout.class);
        target.mTintLayout = Utils.findRequiredViewAsType(source, R.id.tint_layout, "field 'mTintLayout'", FrameLayout.class);
        // Tint has its own tab layout alongside mFilterTabLayout, and both are CustomTabLayout.
        target.mTintTabLayout = Utils.findRequiredViewAsType(source, R.id.tint_tab_layout, "field 'mTintTabLayout'", CustomTabLayout.class);
    }

    @Override
    public void unbind() {
        VideoFilterFragment target = this.target;
        // Calling unbind a second time throws, since the first call cleared target.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        // Every field set in the constructor is nulled in the same order, so the fragment keeps no
        // views of the old layout.
        target.mToolbar = null;
        target.mFilterApplyAll = null;
        target.mStrengthApply = null;
        target.mTintApply = null;
        target.mFilterRecyclerView = null;
        target.mFilterTabLayout = null;
        target.mFilterApply = null;
        target.mFiltersLayout = null;
        target.mAdjustLayout = null;
        target.mToolsRecyclerView = null;
        target.mAdjustSeekBar = null;
        target.mFilterStrengthOrEffectTimeSeekBar = null;
        target.mStrengthOrTimeTittle = null;
        target.mFilterStrengthLayout = null;
        target.mMenuLayout = null;
        target.mTintIdensitySeekBar = null;
        target.mTintButtonsContainer = null;
        target.mTintLayout = null;
        target.mTintTabLayout = null;
    }
}
