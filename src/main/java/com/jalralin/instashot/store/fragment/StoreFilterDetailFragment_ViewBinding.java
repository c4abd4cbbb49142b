/*
 * Butter Knife binding for StoreFilterDetailFragment: its constructor finds the nine views named
 * by the fragment's @BindView fields inside the inflated root and assigns them, and unbind sets
 * them back to null. Each id must match the one on the matching field. The typed lookups also
 * check that the view is a RecyclerView, FrameLayout, TextView or ImageView as declared.
 */
package com.jalralin.instashot.store.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalralin.instashot.R;

public class StoreFilterDetailFragment_ViewBinding implements Unbinder {
    private StoreFilterDetailFragment target;

    /**
     * A missing id makes Utils.findRequiredView throw, so a layout lacking any bound view fails as
     * soon as binding runs.
     */
    public StoreFilterDetailFragment_ViewBinding(StoreFilterDetailFragment storeFilterDetailFragment, View view) {
        this.target = storeFilterDetailFragment;
        // Plain View lookups serve the fields declared as View, so these need no type check.
        storeFilterDetailFragment.mEffectProLayout = Utils.findRequiredView(view, R.id.dialog_edit_layout, "field 'mEffectProLayout'");
        storeFilterDetailFragment.mEffectProBgLayout = Utils.findRequiredView(view, videoeditor.videomaker.videoeditorforyoutubf.R.id.effect_pro_bg_layout, "field 'mEffectProBgLayout'");
        storeFilterDetailFragment.mEffectProArrowLayout = Utils.findRequiredView(view, videoeditor.videomaker.videoeditorforyoutubf.R.id.store_pro_edit_arrow, "field 'mEffectProArrowLayout'");
        storeFilterDetailFragment.mEffectProRv = Utils.findRequiredViewAsType(view, videoeditor.videomaker.videoeditorforyoutubf.R.id.store_pro_rv, "field 'mEffectProRv'", RecyclerView.class);
        storeFilterDetailFragment.mEffectProRemove = Utils.findRequiredViewAsType(view, videoeditor.videomaker.videoeditorforyoutubf.R.id.store_pro_remove, "field 'mEffectProRemove'", FrameLayout.class);
        storeFilterDetailFragment.mEffectProBuy = Utils.findRequiredViewAsType(view, videoeditor.videomaker.videoeditorforyoutubf.R.id.store_pro_buy, "field 'mEffectProBuy'", FrameLayout.class);
        storeFilterDetailFragment.mFullMask = Utils.findRequiredView(view, R.id.full_mask_layout, "field 'mFullMask'");
        storeFilterDetailFragment.mRemoveText = Utils.findRequiredViewAsType(view, R.id.filterNameTextView, "field 'mRemoveText'", TextView.class);
        storeFilterDetailFragment.mRemoveImg = Utils.findRequiredViewAsType(view, R.id.image_buy_pro, "field 'mRemoveImg'", ImageView.class);
    }

    @Override
    public void unbind() {
        // Calling unbind twice reaches this null check and throws IllegalStateException.
        StoreFilterDetailFragment storeFilterDetailFragment = this.target;
        if (storeFilterDetailFragment == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target before the fields makes every later unbind fail, and nulling the fields
        // stops the fragment from referencing these views after unbinding.
        this.target = null;
        storeFilterDetailFragment.mEffectProLayout = null;
        storeFilterDetailFragment.mEffectProBgLayout = null;
        storeFilterDetailFragment.mEffectProArrowLayout = null;
        storeFilterDetailFragment.mEffectProRv = null;
        storeFilterDetailFragment.mEffectProRemove = null;
        storeFilterDetailFragment.mEffectProBuy = null;
        storeFilterDetailFragment.mFullMask = null;
        storeFilterDetailFragment.mRemoveText = null;
        storeFilterDetailFragment.mRemoveImg = null;
    }
}
