/*
 * Puts the inflated list view into EffectWallFragment.mRecyclerView, throwing
 * IllegalStateException if the id is missing or names another view type. unbind nulls the field,
 * and a second unbind throws because target is already null.
 */
package com.jalralin.instashot.fragment.video;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalralin.instashot.R;

/**
 * Binds the sound-effect wall's list. unbind releases it.
 */
public class EffectWallFragment_ViewBinding implements Unbinder {
    private EffectWallFragment target;

    public EffectWallFragment_ViewBinding(final EffectWallFragment target, View source) {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.audio_wall_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        EffectWallFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
    }
}
