/*
 * Adjusts the opacity of the selected sticker or emoji item and keeps the emoji typeface in sync.
 * The shared GraphicItemManager holds the current item: applyOpacity writes a slider percent to it
 * as alpha, and refreshOpacity reads it back, both through toAlpha and toPercent. A double tap
 * either posts an AddStickerEvent or selects the item under the playhead. closeAdjust removes the
 * fragment and posts a toolbar event, plus an ItemEvent for a selected item that says whether the
 * presenter was restored from saved state.
 */
package com.jalralin.mvp.presenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;

import com.jalralin.baseutils.utils.ThreadUtils;
import com.jalralin.event.AddStickerEvent;
import com.jalralin.event.ItemEvent;
import com.jalralin.event.SubToolbarEvent;
import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.EmojiItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItemManager;
import com.jalralin.graphicproc.graphicsitems.StickerItem;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.fragment.video.VideoStickerAdjustFragment;
import com.jalralin.mvp.base.BasePresenter;
import com.jalralin.mvp.view.ImportView;
import com.jalralin.track.utils.TrackClipManager;
import com.jalralin.utils.EventBus;

import java.util.List;

public class VideoStickerAdjustPresenter extends BasePresenter<ImportView> {
    private final VideoPlayerPresenter timeProvider;
    private final GraphicItemManager itemManager;
    private final TrackClipManager trackHelper;

    private Typeface typeface;
    /**
     * Set when initFromIntent receives saved state, and passed on in the ItemEvent that
     * closeAdjust posts.
     */
    private boolean restored;

    public VideoStickerAdjustPresenter(ImportView view) {
        super(view);

        timeProvider = VideoPlayerPresenter.getInstance();
        itemManager = GraphicItemManager.getInstance(context);
        trackHelper = TrackClipManager.getInstance(context);
    }

    @SuppressLint("NewApi")
    @Override
    public void initFromIntent(Intent intent, Bundle args, Bundle savedInstanceState) {
        super.initFromIntent(intent, args, savedInstanceState);
        initFontCallback();
        if (savedInstanceState != null) {
            this.restored = true;
        }
        view.startImport();
    }

    private void initFontCallback() {
        // onLoaded only updates the current emoji item. onRetrieved also hands the typeface to the
        // item manager and, through a ThreadUtils post, to the current emoji item and the track
        // clips. A failure keeps whatever typeface was already stored.
        new EmojiFontHelper(context, new EmojiFontHelper.TypefaceCallback() {
            @Override
            public void onLoaded(Typeface typeface) {
                VideoStickerAdjustPresenter.this.typeface = typeface;

                EmojiItem emojiItem = itemManager.getCurrentEmojiItem();
                if (emojiItem != null) {
                    emojiItem.setTypeface(VideoStickerAdjustPresenter.this.typeface);
                }
            }

            @Override
            public void onFailed(int errorCode) {

            }

            @Override
            public void onRetrieved(Typeface typeface) {
                VideoStickerAdjustPresenter.this.typeface = typeface;
                itemManager.setTypeface(typeface);

                ThreadUtils.post(this::refreshTypeface);
            }

            private void refreshTypeface() {
                EmojiItem emojiItem = itemManager.getCurrentEmojiItem();
                if (emojiItem != null) {
                    emojiItem.setTypeface(VideoStickerAdjustPresenter.this.typeface);
                }
                trackHelper.applyTypeface(VideoStickerAdjustPresenter.this.typeface);
            }
        });
    }

    public boolean onConfirm() {
        return closeAdjust();
    }

    public boolean closeAdjust() {
        // The fragment is removed before the events are posted; the method always returns true.
        view.removeFragment(VideoStickerAdjustFragment.class);
        
        EventBus.getInstance().post(new SubToolbarEvent());
        BaseItem item = itemManager.getCurrentItem();
        if (item != null) {
            EventBus.getInstance().post(new ItemEvent(itemManager.indexOfItemInItems(item), item, true, restored));
        }
        view.startImport();
        return true;
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
    }

    @Override
    public void saveState(Bundle outState) {
        super.saveState(outState);
    }

    public void applyOpacity(int opacity) {
        BaseItem item = itemManager.getCurrentItem();
        // Stickers hold their alpha directly and emoji items hold it in their alpha property;
        // other item types, or no selection, are left unchanged.
        if (item instanceof StickerItem) {
            StickerItem stickerItem = (StickerItem) item;
            stickerItem.setAlpha(toAlpha(opacity));
        } else if (item instanceof EmojiItem) {
            EmojiItem emojiItem = (EmojiItem) item;
            emojiItem.getAlphaProperty().setAlpha(toAlpha(opacity));
        }
        view.startImport();
    }

    public int toPercent(int opacity) {
        // Integer division truncates here: alpha 255 gives 90 and alpha 128 gives 40.
        return opacity * 100 / 255 - 10;
    }

    public int toAlpha(int percent) {
        // Reverses toPercent up to truncation: 90 gives 255 and 0 gives 25.
        return (percent + 10) * 255 / 100;
    }

    public void refreshOpacity() {
        BaseItem item = itemManager.getCurrentItem();
        // The current item is moved to the top before its opacity is shown. With no sticker or
        // emoji selected, the slider is set to 0 and hidden.
        itemManager.moveItemToTop(item);
        if (item instanceof StickerItem) {
            StickerItem stickerItem = (StickerItem) item;
            view.setVisibleState(true);
            view.setProgress(toPercent(stickerItem.getAlpha()));
        } else if (item instanceof EmojiItem) {
            EmojiItem emojiItem = (EmojiItem) item;
            view.setVisibleState(true);
            view.setProgress(toPercent(emojiItem.getAlphaProperty().getAlpha()));
        } else {
            view.setProgress(0);
            view.setVisibleState(false);
        }
    }

    public void onItemChanged(BaseItem prev, BaseItem curr) {
        refreshOpacity();
    }

    public void onDoubleTap() {
        long time = timeProvider.getPosition();
        // When findItemAt on track 2 returns 0 at the playhead, an AddStickerEvent is posted for
        // the last chosen page. Otherwise the item whose time range covers the playhead is
        // selected.
        if (trackHelper.findItemAt(2, time) == 0) {
            EventBus.getInstance().post(new AddStickerEvent(
                    AppPreferences.getLastStickerSelectedPageIndex(context)));
        } else {
            BaseItem item = findItemAt(time);
            if (item != null) {
                itemManager.selectItem(item);
                refreshOpacity();
                view.startImport();
            }
        }
    }

    private BaseItem findItemAt(long time) {
        List<BaseItem> items = itemManager.getItems();
        // Scans backward, so the last matching item in the list wins; both ends of the range are
        // inclusive.
        for (int i = items.size() - 1; i >= 0; i--) {
            BaseItem item = items.get(i);
            if (item.startTime <= time && time <= item.getEndTime()) {
                return item;
            }
        }
        return null;
    }

    @Override
    public String getPresenterName() {
        return "VideoStickerAdjustPresenter";
    }
}
