package com.jalralin.instashot.store.mvp.view;

import com.jalralin.instashot.filter.info.EffectFilterInfo;

import java.util.List;

/**
 * The dialog that shows the effects of a pack being unlocked, over a frame of the clip.
 */
public interface StoreEffectDetailView extends StoreDetailView {
    void showEffects(List<EffectFilterInfo> effects);
}
