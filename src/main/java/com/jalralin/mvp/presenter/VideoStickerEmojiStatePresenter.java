/*
 * Handles back presses for the emoji state screen. If the item manager is ignoring touch,
 * handleBack clears that flag and returns false. Otherwise it posts a toolbar event, plus an
 * ItemEvent carrying the restored flag when an item is selected, then restarts the export view and
 * returns true. restored is set once initFromIntent sees saved state.
 */
package com.jalralin.mvp.presenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;

import com.jalralin.event.ItemEvent;
import com.jalralin.event.SubToolbarEvent;
import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItemManager;
import com.jalralin.mvp.base.BasePresenter;
import com.jalralin.mvp.view.ExportView;
import com.jalralin.utils.EventBus;

public class VideoStickerEmojiStatePresenter extends BasePresenter<ExportView> {
    private final GraphicItemManager itemManager;
    private boolean restored;

    public VideoStickerEmojiStatePresenter(ExportView view) {
        super(view);

        itemManager = GraphicItemManager.getInstance(context);
    }

    @SuppressLint("NewApi")
    @Override
    public void initFromIntent(Intent intent, Bundle args, Bundle savedInstanceState) {
        super.initFromIntent(intent, args, savedInstanceState);
        if (savedInstanceState != null) {
            this.restored = true;
        }
        view.startExport();
    }

    public boolean handleBack() {
        if (itemManager.isIgnoringTouch()) {
            itemManager.setIgnoringTouch(false);
            return false;
        }

        EventBus.getInstance().post(new SubToolbarEvent());
        BaseItem item = itemManager.getCurrentItem();
        if (item != null) {
            EventBus.getInstance().post(new ItemEvent(
                    itemManager.indexOfItemInItems(item), item, true, restored));
        }
        view.startExport();
        return true;
    }

    @Override
    public String getPresenterName() {
        return "VideoStickerEmojiPresenter";
    }
}
