/*
 * Butter Knife binding for StoreEffectDetailFragment: the constructor looks up each of the nine
 * @BindView fields in the inflated root view by its id and stores it on the fragment, and unbind
 * clears them all again. The ids here must match the ones on the fragment's fields. The lookups
 * given a class also check that the view has that type.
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

public class StoreEffectDetailFragment_ViewBinding implements Unbinder {
    private StoreEffectDetailFragment target;

    /**
     * Utils.findRequiredView throws if an id is absent from the layout, so a layout missing any of
     * these views fails at bind time rather than later.
     */
    public StoreEffectDetailFragment_ViewBinding(StoreEffectDetailFragment storeEffectDetailFragment, View view) {
        this.target = storeEffectDetailFragment;
        // Fields declared as plain View use the untyped lookup, so no type check is needed for
        // them.
        storeEffectDetailFragment.mEffectProLayout = Utils.findRequiredView(view, R.id.dialog_edit_layout, "field 'mEffectProLayout'");
        storeEffectDetailFragment.mEffectProBgLayout = Utils.findRequiredView(view, videoeditor.videomaker.videoeditorforyoutubf.R.id.effect_pro_bg_layout, "field 'mEffectProBgLayout'");
        storeEffectDetailFragment.mEffectProArrowLayout = Utils.findRequiredView(view, videoeditor.videomaker.videoeditorforyoutubf.R.id.store_pro_edit_arrow, "field 'mEffectProArrowLayout'");
        storeEffectDetailFragment.mEffectProRv = Utils.findRequiredViewAsType(view, videoeditor.videomaker.videoeditorforyoutubf.R.id.store_pro_rv, "field 'mEffectProRv'", RecyclerView.class);
        storeEffectDetailFragment.mEffectProRemove = Utils.findRequiredViewAsType(view, videoeditor.videomaker.videoeditorforyoutubf.R.id.store_pro_remove, "field 'mEffectProRemove'", FrameLayout.class);
        storeEffectDetailFragment.mEffectProBuy = Utils.findRequiredViewAsType(view, videoeditor.videomaker.videoeditorforyoutubf.R.id.store_pro_buy, "field 'mEffectProBuy'", FrameLayout.class);
        storeEffectDetailFragment.mFullMask = Utils.findRequiredView(view, R.id.full_mask_layout, "field 'mFullMask'");
        storeEffectDetailFragment.mRemoveText = Utils.findRequiredViewAsType(view, R.id.filterNameTextView, "field 'mRemoveText'", TextView.class);
        storeEffectDetailFragment.mRemoveImg = Utils.findRequiredViewAsType(view, R.id.image_buy_pro, "field 'mRemoveImg'", ImageView.class);
    }

    @Override
    public void unbind() {
        // A second unbind finds target already null and throws IllegalStateException.
        StoreEffectDetailFragment storeEffectDetailFragment = this.target;
        if (storeEffectDetailFragment == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Target is cleared first so that any later unbind call fails; the fields are then set to
        // null so the fragment keeps no references to these views.
        this.target = null;
        storeEffectDetailFragment.mEffectProLayout = null;
        storeEffectDetailFragment.mEffectProBgLayout = null;
        storeEffectDetailFragment.mEffectProArrowLayout = null;
        storeEffectDetailFragment.mEffectProRv = null;
        storeEffectDetailFragment.mEffectProRemove = null;
        storeEffectDetailFragment.mEffectProBuy = null;
        storeEffectDetailFragment.mFullMask = null;
        storeEffectDetailFragment.mRemoveText = null;
        storeEffectDetailFragment.mRemoveImg = null;
    }
}
