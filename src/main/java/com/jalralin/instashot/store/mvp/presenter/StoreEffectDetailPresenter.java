/*
 * Collects every Pro effect from the store's category 9 packs and hands them to the view at once.
 * It then looks up the clip named by "Key.Selected.Clip.Index" and, if that clip exists, starts
 * loading its frame through the base class. The effect list does not depend on the clip, so it is
 * shown even when no clip is found.
 */
package com.jalralin.instashot.store.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;

import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.filter.info.EffectFilterInfo;
import com.jalralin.instashot.store.client.OnlineStoreClient;
import com.jalralin.instashot.store.element.EffectStoreElement;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.instashot.store.mvp.view.StoreEffectDetailView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the Pro effects of the store's video effect packs, drawn over a frame of the clip
 * "Key.Selected.Clip.Index".
 */
public class StoreEffectDetailPresenter extends StoreDetailPresenter<StoreEffectDetailView> {

    public StoreEffectDetailPresenter(StoreEffectDetailView view) {
        super(view);
    }

    @Override
    public void onCreate(Intent intent, Bundle args, Bundle savedInstanceState) {
        super.onCreate(intent, args, savedInstanceState);
        // Shown before the clip lookup, so the effects appear even when the clip index has no
        // clip.
        view.showEffects(findProEffects());
        // Missing arguments or a missing key both fall back to clip 0.
        int clipIndex = args != null ? args.getInt("Key.Selected.Clip.Index", 0) : 0;
        MediaClip clip = MediaClipManager.getInstance(context).getClipAt(clipIndex);
        // A null clip only skips the background; the dialog keeps the effects.
        if (clip != null) {
            loadClipFrame(clip);
        }
    }

    private List<EffectFilterInfo> findProEffects() {
        List<EffectFilterInfo> effects = new ArrayList<>();
        // A null store result gives an empty list, never null. Elements that are not
        // EffectStoreElement are skipped.
        List<StoreElement> packs = OnlineStoreClient.getInstance().getAllElements(9);
        if (packs != null) {
            for (StoreElement element : packs) {
                if (element instanceof EffectStoreElement) {
                    for (EffectFilterInfo effect : ((EffectStoreElement) element).effectItems) {
                        // Order is pack order, then item order within a pack. For example, pack P1
                        // with Pro effects a, b and pack P2 with Pro effect c give [a, b, c].
                        if (effect.isPro()) {
                            effects.add(effect);
                        }
                    }
                }
            }
        }
        return effects;
    }

    @Override
    public String getPresenterName() {
        return "StoreEffectDetailPresenter";
    }
}
