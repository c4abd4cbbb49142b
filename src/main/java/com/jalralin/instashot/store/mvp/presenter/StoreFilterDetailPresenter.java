/*
 * Finds the store filter pack (category 2) that contains the filter type of the clip named by
 * "Key.Selected.Clip.Index". It shows that pack's filters and loads the clip's frame as the
 * background. Both steps need the clip, so a missing clip leaves the dialog with neither filters
 * nor background.
 */
package com.jalralin.instashot.store.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;

import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.filter.info.ImageFilterInfo;
import com.jalralin.instashot.store.client.OnlineStoreClient;
import com.jalralin.instashot.store.element.FilterStoreElement;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.instashot.store.mvp.view.StoreFilterDetailView;

import java.util.List;

/**
 * Shows the Pro filter pack whose filter is applied to the clip "Key.Selected.Clip.Index": the
 * pack's filters, drawn over a frame of that clip.
 */
public class StoreFilterDetailPresenter extends StoreDetailPresenter<StoreFilterDetailView> {

    public StoreFilterDetailPresenter(StoreFilterDetailView view) {
        super(view);
    }

    @Override
    public void onCreate(Intent intent, Bundle args, Bundle savedInstanceState) {
        super.onCreate(intent, args, savedInstanceState);
        // Missing arguments or a missing key both fall back to clip 0.
        int clipIndex = args != null ? args.getInt("Key.Selected.Clip.Index", 0) : 0;
        MediaClip clip = MediaClipManager.getInstance(context).getClipAt(clipIndex);
        if (clip == null) {
            // Returning here skips both showFilters and loadClipFrame.
            return;
        }
        // The clip's current filter type picks the pack. findPackFilters can return null, and the
        // view receives that null unchanged.
        view.showFilters(findPackFilters(clip.getFilterProperty().getType()));
        loadClipFrame(clip);
    }

    /**
     * The filters of the store pack that holds the filter type, or null when no pack does.
     */
    private List<ImageFilterInfo> findPackFilters(int filterType) {
        // The first pack that holds a filter of that type wins, and its own filterItems list is
        // returned, not a new list.
        List<StoreElement> packs = OnlineStoreClient.getInstance().getAllElements(2);
        if (packs == null) {
            return null;
        }
        for (StoreElement element : packs) {
            if (element instanceof FilterStoreElement) {
                List<ImageFilterInfo> filters = ((FilterStoreElement) element).filterItems;
                for (ImageFilterInfo filter : filters) {
                    // Example: the clip has type 5, pack A holds types [1, 2] and pack B holds [5,
                    // 6], so B's list is returned after A is passed over. Elements that are not
                    // FilterStoreElement are skipped.
                    if (filter.getFilterProperty().getType() == filterType) {
                        return filters;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public String getPresenterName() {
        return "StoreFilterDetailPresenter";
    }
}
