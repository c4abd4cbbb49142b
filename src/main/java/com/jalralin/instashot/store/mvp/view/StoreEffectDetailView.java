package com.jalralin.instashot.store.mvp.view;

import android.graphics.Bitmap;

import com.jalralin.instashot.filter.info.EffectFilterInfo;
import com.jalralin.mvp.contract2.MvpView;

import java.util.List;

/**
 * The dialog that shows the effects of a pack being unlocked, over a frame of the clip.
 */
public interface StoreEffectDetailView extends MvpView {
    void showEffects(List<EffectFilterInfo> effects);

    void showBackground(Bitmap bitmap);
}
