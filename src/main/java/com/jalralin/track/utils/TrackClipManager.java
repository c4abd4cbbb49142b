/*
 * Process-wide singleton that ties the timeline's track panels, RecyclerViews registered through
 * addPanel, to a horizontal seek bar, and routes item add, remove, update, move and lookup calls
 * to one of four providers chosen by the item's runtime class or a type number. Selection is a
 * panel type (0 audio clips, 1 text, 2 emoji, sticker and animation items, -1 none) plus an index,
 * set by selectPanel, selectPanelType, selectItem or applySelection and read back by
 * getSelectedPanelType and getSelectedIndex. The providers and padding are static and filled when
 * the first instance is built, so timeToPixels yields 0 before getInstance has run. Several public
 * methods at the end only forward to others.
 */
package com.jalralin.track.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.util.ArraySet;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.graphicproc.graphicsitems.AnimationItem;
import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.EmojiItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItemManager;
import com.jalralin.graphicproc.graphicsitems.ItemTypes;
import com.jalralin.graphicproc.graphicsitems.StickerItem;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.instashot.R;
import com.jalralin.instashot.common.AudioClip;
import com.jalralin.instashot.common.AudioClipManager;
import com.jalralin.instashot.data.IntPair;
import com.jalralin.instashot.videoengine.MediaClip;
import com.jalralin.instashot.videoengine.VideoClipInfo;
import com.jalralin.instashot.widget.HorizontalClipsSeekBar;
import com.jalralin.track.clip.MediaClipItemManager;
import com.jalralin.track.clip.EffectTrackGroup;
import com.jalralin.track.clip.EffectTrackItem;
import com.jalralin.track.clip.TextTrackProvider;
import com.jalralin.track.clip.TrackItemProvider;
import com.jalralin.track.layouts.AudioTrackPanel;
import com.jalralin.track.layouts.StickerTrackPanel;
import com.jalralin.track.layouts.TextTrackPanel;
import com.jalralin.track.layouts.TrackPanel;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.ViewUtils;
import com.crashlytics.android.Crashlytics;

import java.util.List;
import java.util.Set;

public class TrackClipManager {
    private static TrackClipManager instance;
    private final Context appContext;
    /**
     * Pixels per second of timeline, 20 dp converted once; timeToPixels multiplies seconds by it.
     */
    private static int padding;

    private static TrackItemProvider stickerManager;
    private static TextTrackProvider textManager;
    private static MediaClipItemManager videoManager;
    private static EffectTrackGroup audioManager;

    /**
     * A set, so registering the same panel twice keeps one entry; loops over it follow the set's
     * own order, not registration order.
     */
    private Set<RecyclerView> panels = new ArraySet<>();
    private RecyclerView focusedPanel;
    private HorizontalClipsSeekBar seekBar;
    /**
     * -1 means no type chosen yet; getSelectedPanelType then derives one from the visible panels.
     */
    private int selectedPanelType = -1;
    private int selectedIndex = -1;
    private int displayMode;
    private boolean scrollLocked;
    private boolean dragging;
    private boolean seekPending;
    private int seekingIndex = -1;

    private TrackClipManager(Context context) {
        // Holds the application context, not the caller's, so the singleton does not keep an
        // Activity alive.
        appContext = context.getApplicationContext();
        padding = AppUtils.dpToPx(appContext, 20f);
        stickerManager = TrackItemProvider.getInstance(context);
        textManager = TextTrackProvider.getInstance(context);
        videoManager = MediaClipItemManager.getInstance(context);
        audioManager = EffectTrackGroup.getInstance(context);
    }

    public static TrackClipManager getInstance(Context context) {
        // Only the first caller's context is used; later calls return the same instance whatever
        // context they pass.
        if (instance == null) {
            instance = new TrackClipManager(context);
        }
        return instance;
    }

    /**
     * Maps to the panel type numbers: 2 for emoji, sticker or animation items, 1 for text, 0 for
     * anything else.
     */
    public static int getItemType(BaseItem item) {
        if (ItemTypes.isEmojiStickerOrAnimation(item)) {
            return 2;
        } else if (ItemTypes.isTextItem(item)) {
            return 1;
        }
        return 0;
    }

    public void applySelection(IntPair pair) {
        if (pair == null) {
            return;
        }
        selectedPanelType = pair.firstValue;
        selectedIndex = pair.secondValue;
    }

    public void setSeekBar(HorizontalClipsSeekBar seekBar) {
        this.seekBar = seekBar;
    }

    public static float timeToPixels(long us) {
        // Microseconds to seconds, then to pixels: with padding 60, 2,500,000 µs gives 2.5 × 60 =
        // 150 px.
        return (us / 1000f) / 1000f * padding;
    }

    public void refreshPanels() {
        for (RecyclerView panel : panels) {
            if (panel instanceof TrackPanel) {
                ((TrackPanel) panel).refreshAdapter();
            }
        }
    }


    public void setSeekBarTouchable(boolean arg) {
        if (seekBar != null) {
            seekBar.setScrollEnabled(arg);
        }
    }

    public Set<RecyclerView> getPanels() {
        return panels;
    }

    public void addPanel(RecyclerView panel) {
        panels.add(panel);
    }

    /**
     * Ends selection on every other TrackPanel first, so at most this panel stays in selection
     * mode; a non-TrackPanel returns false with focusedPanel unchanged but the others already
     * ended.
     */
    public boolean selectPanel(RecyclerView panel) {
        for (RecyclerView item : panels) {
            if (item instanceof TrackPanel) {
                if (panel != item) {
                    ((TrackPanel) item).endTrackSelection();
                }
            }
        }
        if (panel instanceof TrackPanel) {
            focusedPanel = panel;
            selectedPanelType = ((TrackPanel) panel).getTrackType();
            return ((TrackPanel) panel).beginTrackSelection();
        }
        return false;
    }

    /**
     * When several panels share the type, the last one visited becomes focused; when none does,
     * focusedPanel keeps its earlier value and that panel is the one asked to begin selection.
     */
    public boolean selectPanelType(int selectedType) {
        for (RecyclerView panel : panels) {
            if (panel instanceof TrackPanel) {
                if (selectedType != ((TrackPanel) panel).getTrackType()) {
                    ((TrackPanel) panel).endTrackSelection();
                } else {
                    focusedPanel = panel;
                    selectedPanelType = selectedType;
                }
            }
        }
        // focusedPanel is only ever assigned a TrackPanel, so the cast holds; false comes back
        // when no panel has been focused yet.
        return focusedPanel != null && ((TrackPanel) focusedPanel).beginTrackSelection();
    }

    /**
     * Drops the selected clip of every panel.
     */
    public void clearSelection() {
        for (RecyclerView panel : panels) {
            if (panel instanceof TrackPanel) {
                ((TrackPanel) panel).clearSeekState();
            }
        }
    }

    /**
     * Folds every panel back out of selection mode.
     */
    public void hideSelection() {
        for (RecyclerView panel : panels) {
            if (panel instanceof TrackPanel) {
                ((TrackPanel) panel).endTrackSelection();
            }
        }
    }

    /**
     * Selects the item's track and the item's place in it: its index among the text items, the
     * sticker-family items or the audio clips.
     */
    public void selectItem(VideoClipInfo item) {
        // The index is the item's position in its manager's list, -1 when indexOf does not find
        // it.
        int type;
        int index;
        if (item instanceof BaseItem) {
            type = getItemType((BaseItem) item);
            GraphicItemManager itemManager = GraphicItemManager.getInstance(appContext);
            index = type == 2 ? itemManager.getEmojiItems().indexOf(item) : itemManager.getTextItems().indexOf(item);
        } else if (item instanceof AudioClip) {
            type = 0;
            index = AudioClipManager.getInstance(appContext).indexOfClip((AudioClip) item);
        } else {
            return;
        }
        selectPanelType(type);
        // Set again because selectPanelType only stores the type when some panel of that type
        // exists.
        selectedPanelType = type;
        selectedIndex = index;
    }

    /**
     * Shows or hides the time line pointer drawn over the tracks (in the seek bar's window).
     */
    public void setPointerVisible(boolean visible) {
        if (seekBar != null) {
            // Looked up from the seek bar's root view, so nothing happens when no seek bar is set
            // or the view id is not in that window.
            View pointer = seekBar.getRootView().findViewById(R.id.time_line_pointer);
            if (pointer != null) {
                pointer.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Index of the clip whose edge is being dragged, -1 when none.
     */
    public void setSeekingIndex(int seekingIndex) {
        this.seekingIndex = seekingIndex;
    }

    public void refreshSelectedPanel() {
        if (focusedPanel instanceof TrackPanel) {
            ((TrackPanel) focusedPanel).clearSeekState();
        }
    }

    public void refreshTextOrStickerPanel() {
        if (focusedPanel instanceof TextTrackPanel || focusedPanel instanceof StickerTrackPanel) {
            ((TrackPanel) focusedPanel).clearSeekState();
        }
    }

    /**
     * Counts the non-empty audio, text and sticker-family tracks, so the result is 0 to 3.
     */
    public int countTracks() {
        int tracks = 0;
        if (AudioClipManager.getInstance(appContext).getClipCount() > 0) {
            tracks++;
        }
        if (GraphicItemManager.getInstance(appContext).getTextItemCount() > 0) {
            tracks++;
        }
        if (GraphicItemManager.getInstance(appContext).getEmojiItemCount() > 0) {
            tracks++;
        }
        return tracks;
    }

    public void releaseResources() {
        // Empties the panel set and drops the seek bar and focus, and releases the video, text and
        // sticker providers; selection type and index keep their values.
        AppLog.logError("TrackClipManager", "releaseResource: ");
        panels.clear();
        videoManager.release();
        textManager.release();
        stickerManager.release();
        seekBar = null;
        focusedPanel = null;
    }

    public void pauseAllPanels() {
        // A failure in one panel ends the loop for the rest; it is printed and reported to
        // Crashlytics instead of crashing.
        try {
            for (RecyclerView panel : panels) {
                if (panel instanceof TrackPanel) {
                    ((TrackPanel) panel).stopOtherRecyclerViews();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Like pauseAllPanels, but plain RecyclerViews also get their fling and nested scroll stopped.
     */
    public void stopAllPanels() {
        try {
            for (RecyclerView panel : panels) {
                if (panel instanceof TrackPanel) {
                    ((TrackPanel) panel).stopOtherRecyclerViews();
                } else {
                    panel.stopScroll();
                    panel.stopNestedScroll();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    public int getSelectedPanelType() {
        // Derives the type lazily from the first visible panel in set order and caches it; with no
        // visible known panel the index is reset and -1 returned.
        if (selectedPanelType == -1) {
            for (RecyclerView panel : panels) {
                if (ViewUtils.isVisible(panel)) {
                    if (panel instanceof AudioTrackPanel) {
                        selectedPanelType = 0;
                        return selectedPanelType;
                    } else if (panel instanceof TextTrackPanel) {
                        selectedPanelType = 1;
                        return selectedPanelType;
                    } else if (panel instanceof StickerTrackPanel) {
                        selectedPanelType = 2;
                        return selectedPanelType;
                    }
                }
            }
            selectedIndex = -1;
        }
        return selectedPanelType;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public boolean isSeekBarIdle() {
        return seekBar != null && seekBar.getScrollState() == RecyclerView.SCROLL_STATE_IDLE;
    }

    public long[] getSeekBarTimestamps() {
        return seekBar != null ? seekBar.getClipTimestamps() : null;
    }

    public RecyclerView getSeekBar() {
        return seekBar;
    }

    /**
     * Both the panel refresh and the action run later on the seek bar's thread; without a seek bar
     * neither runs.
     */
    public void postAfterRefresh(final Runnable action) {
        if (seekBar != null) {
            seekBar.post(new Runnable() {
                @Override
                public void run() {
                    refreshPanels();
                    if (action != null) {
                        action.run();
                    }
                }
            });
        }
    }

    /**
     * Only the first StickerTrackPanel found gets the typeface and a full adapter refresh.
     */
    public void applyTypeface(Typeface typeface) {
        for (RecyclerView panel : panels) {
            if (panel instanceof StickerTrackPanel) {
                ((StickerTrackPanel) panel).setTypeface(typeface);
                panel.getAdapter().notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * An unknown type returns 0, which cannot be told apart from a real index 0.
     */
    public int findItemAt(int selectedType, long curTime) {
        if (selectedType == 2) {
            return stickerManager.findItemIndex(curTime);
        } else if (selectedType == 1) {
            return textManager.findItemIndex(curTime);
        } else if (selectedType == 0) {
            return videoManager.findItemIndex(curTime);
        }
        return 0;
    }

    /**
     * Item types no provider handles count as available.
     */
    public boolean isItemAvailableAt(VideoClipInfo item, long position) {
        if (item instanceof EmojiItem
                || item instanceof StickerItem
                || item instanceof AnimationItem) {
            return stickerManager.isAvailableAt(position);
        } else if (item instanceof TextItem) {
            return textManager.isAvailableAt(position);
        } else if (item instanceof AudioClip) {
            return videoManager.isAvailableAt(position);
        }
        return true;
    }

    public boolean isTrackAvailableAt(int openedIndex, long position) {
        if (openedIndex == 2) {
            return stickerManager.isAvailableAt(position);
        } else if (openedIndex == 1) {
            return textManager.isAvailableAt(position);
        } else if (openedIndex == 0) {
            return videoManager.isAvailableAt(position);
        }
        return true;
    }

    /**
     * Routed by runtime class; an item of any other class is ignored.
     */
    public void addItem(VideoClipInfo item) {
        if (item instanceof EmojiItem
                || item instanceof StickerItem
                || item instanceof AnimationItem) {
            stickerManager.addItem((BaseItem) item);
        } else if (item instanceof TextItem) {
            textManager.addItem((TextItem) item);
        } else if (item instanceof AudioClip) {
            videoManager.addItem((AudioClip) item);
        } else if (item instanceof MediaClip) {
            audioManager.addItem((MediaClip) item);
        }
    }

    /**
     * Type 3 clears audioManager, the only track besides the three panel types.
     */
    public void clearTrack(int type) {
        if (type == 0) {
            videoManager.clear();
        } else if (type == 1) {
            textManager.clear();
        } else if (type == 2) {
            stickerManager.clear();
        } else if (type == 3) {
            audioManager.clear();
        }
    }

    public void removeItem(VideoClipInfo item) {
        if (item instanceof EmojiItem
                || item instanceof StickerItem
                || item instanceof AnimationItem) {
            stickerManager.removeItem((BaseItem) item);
        } else if (item instanceof TextItem) {
            textManager.removeItem((TextItem) item);
        } else if (item instanceof AudioClip) {
            videoManager.removeItem((AudioClip) item);
        } else if (item instanceof MediaClip) {
            audioManager.removeItem((MediaClip) item);
        }
    }

    public void updateItem(VideoClipInfo item) {
        if (item instanceof EmojiItem
                || item instanceof StickerItem
                || item instanceof AnimationItem) {
            stickerManager.updateItem((BaseItem) item);
        } else if (item instanceof TextItem) {
            textManager.updateItem((TextItem) item);
        } else if (item instanceof AudioClip) {
            videoManager.updateItem((AudioClip) item);
        } else if (item instanceof MediaClip) {
            audioManager.updateItem((MediaClip) item);
        }
    }

    /**
     * Only sticker-family and text items can move; every other item returns false.
     */
    public boolean moveItemTo(boolean up, long position, VideoClipInfo item) {
        if (item instanceof EmojiItem
                || item instanceof StickerItem
                || item instanceof AnimationItem) {
            return stickerManager.moveItem(up, position, (BaseItem) item);
        } else if (item instanceof TextItem) {
            return textManager.moveItem(up, position, (TextItem) item);
        }
        return false;
    }

    public boolean hasAudioTracks() {
        // Checks row 0 of audioManager only; a null list counts as empty.
        List<EffectTrackItem> mMusicItems = audioManager.getItems(0);
        return mMusicItems != null && mMusicItems.size() > 0;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * Focuses the last TrackPanel with clips in set order and ends selection on the others; with
     * no such panel nothing changes.
     */
    public void focusActivePanel() {
        TrackPanel active = null;
        for (RecyclerView panel : panels) {
            if (panel instanceof TrackPanel) {
                TrackPanel trackPanel = (TrackPanel) panel;
                if (trackPanel.hasClips()) {
                    active = trackPanel;
                }
            }
        }
        if (active != null) {
            selectPanel(active);
        }
    }

    public void setPanelTime(View rvScrollView, long interestedTime) {
        if (rvScrollView instanceof TrackPanel) {
            ((TrackPanel) rvScrollView).scrollToTime(interestedTime);
        }
    }

    public void setDragging(boolean inGesture) {
        dragging = inGesture;
    }

    public boolean isDragging() {
        return dragging;
    }

    /**
     * Set when a trim ends without a time the panels could scroll to.
     */
    public void setSeekPending(boolean seekPending) {
        // Stored only; no method in this class reads it.
        this.seekPending = seekPending;
    }

    /**
     * Sets the flag and disables seek bar scrolling together, so isScrollLocked matches the seek
     * bar's state as long as both go through these two methods.
     */
    public void lockScroll() {
        scrollLocked = true;
        setSeekBarTouchable(false);
    }

    public void unlockScroll() {
        scrollLocked = false;
        setSeekBarTouchable(true);
    }

    public boolean isScrollLocked() {
        return scrollLocked;
    }

    /**
     * This and the methods below forward to the ones above under other names.
     */
    public void addTrackItem(VideoClipInfo item) {
        addItem(item);
    }

    public boolean moveItem(boolean up, long position, VideoClipInfo item) {
        return moveItemTo(up, position, item);
    }

    public boolean canAddItem(int trackType, long position) {
        return isTrackAvailableAt(trackType, position);
    }

    public RecyclerView getRecyclerView() {
        return getSeekBar();
    }

    public void setTouchEnabled(boolean enabled) {
        setSeekBarTouchable(enabled);
    }

    public void setScrollEnabled(boolean enabled) {
        setSeekBarTouchable(enabled);
    }

    public void scrollTo(View panel, long time) {
        setPanelTime(panel, time);
    }

    public boolean onPanelClicked(RecyclerView panel) {
        return selectPanel(panel);
    }
}
