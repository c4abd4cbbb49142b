/*
 * Holds, as one shared instance, every item of the graphics view in a single draw-order list, with
 * the bottom at index 0 and the top at the end, plus two side lists for the text track and the
 * emoji, sticker and animation track, each sorted by start time. addItem routes an item into its
 * side list and places it in the main list: grid containers at the bottom, the frame item moved
 * back to the end after every add, and the auxiliary item held apart from the list. Selection is
 * stored as a position in the main list, and getCurrentItem prefers the auxiliary item over it.
 * Timeline selection needs setAnimationPosition, which gives a side-list index and a track, before
 * highlightItemAtTime can select anything. release empties all state but keeps the instance for
 * reuse.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.graphics.Typeface;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.graphicproc.helper.ImageLoader2;
import com.jalralin.graphicproc.utils.ItemRestoreHelper;
import com.jalralin.graphicproc.utils.ItemRestoreInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 管理GraphicView中的Items
 */
public class GraphicItemManager {
    /**
     * Created lazily by getInstance; release empties it without discarding it, so the same
     * instance serves every caller.
     */
    private static GraphicItemManager sInstance;
    private DoodleItem mDoodleItem;
    private FrameItem mFrameItem;
    /**
     * Set by addItem and restoreItemsFromState; deleteItem never clears it, and grid images are
     * removed through it.
     */
    private GridContainerItem mGridContainerItem;
    /**
     * Draw order of all items except the auxiliary item: index 0 is the bottom, where grid
     * containers go, and the end is the top, where the frame item is kept.
     */
    private List<BaseItem> mItems;//所有Item
    /**
     * Plain text items, which are also in mItems, kept in ascending startTime order for the text
     * track.
     */
    private List<BaseItem> mTexts;//只有text 字体Item
    /**
     * Emoji, sticker and animation items, which are also in mItems, kept in ascending startTime
     * order for the second track.
     */
    private List<BaseItem> mEmojis;//只有表情贴纸 Item
    private boolean mIgnoringTouch;
    private Typeface mTypeface;
    /**
     * Kept outside mItems; while it is set, getCurrentItem returns it whatever the selected index
     * is.
     */
    private AuxiliaryItem mAuxItem;
    /**
     * A position in mItems rather than an item reference, or -1 for none, so after the list
     * changes it names whatever sits at that position.
     */
    private int mSelectedItemIndex = -1;
    /**
     * Index into mTexts when mTextAnimationTrack is 1 and into mEmojis when it is 2; -1 for none.
     */
    private int mTextAnimationIndex = -1;
    private int mTextAnimationTrack = -1;
    private BaseItem mItemLocked;
    /**
     * The item whose time range is being dragged on its track, or null.
     */
    private BaseItem mSeekingItem;

    private GraphicItemManager() {
        mItems = new ArrayList<>();
        mTexts = new ArrayList<>();
        mEmojis = new ArrayList<>();
    }

    /**
     * Double-checked creation; the context is not used, so every caller receives the one instance.
     */
    public static GraphicItemManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized(GraphicItemManager.class){
                if(sInstance == null) {
                    sInstance = new GraphicItemManager();
                }
            }
        }

        return sInstance;
    }

    /**
     * restore Items from state
     */
    public boolean restoreItemsFromState(Context context, ItemRestoreInfo itemRestoreInfo) {
        if (itemRestoreInfo == null) {
            AppLog.logError("GraphicItemManager",  "createItemFromSavedState: itemRestoreInfo == null");
            return false;
        }

        List<BaseItem> baseItems = ItemRestoreHelper.createItems(context, this, itemRestoreInfo);
        if (baseItems == null || baseItems.size() <= 0) {
            AppLog.logError("GraphicItemManager",  "createItemFromSavedState: baseItems == null");
            return false;
        }

        // The existing items are replaced only after a non-empty restore, so a failed restore
        // leaves the scene as it was.
        mItems.clear();
        mItems.addAll(baseItems);
        mGridContainerItem = itemRestoreInfo.gridContainerItem;
        // Selection is cleared because the old index would point into the replaced list.
        resetOperationItem();

        // The items are already replaced at this point, so false can also mean that the restore
        // info carried no grid container.
        return mGridContainerItem != null;
    }

    /**
     * 按Item类别添加
     *
     * @param item 要添加的Item
     * @return the added item
     */
    public BaseItem addItem(BaseItem item) {
        // EmojiItem is tested inside the TextItem branch, so an emoji goes to mEmojis and never to
        // mTexts.
        if (item instanceof TextItem) {
            if (item instanceof EmojiItem) {
                insertEmojiItem((EmojiItem) item);
            } else {
                insertTextItem((TextItem) item);
            }
        } else if (ItemTypes.isStickerItem(item) || ItemTypes.isAnimationItem(item)) {
            insertEmojiItemSorted(item);
        } else if (item instanceof DoodleItem) {
            mDoodleItem = (DoodleItem) item;
        }

        // This second chain places the item in mItems independently of the side list chosen above.
        if (item instanceof GridContainerItem) {
            mGridContainerItem = (GridContainerItem) item;
            // guarantee GridContainerItem is in the bottom
            if (mItems.size() >= 1 && mItems.get(0) instanceof GridContainerItem) {
                mItems.add(1, item);
            } else {
                mItems.add(0, item);
            }
        } else if (item instanceof AuxiliaryItem) {
            mAuxItem = (AuxiliaryItem) item;
        } else if (item instanceof FrameItem) {
            mItems.add(item);
            mFrameItem = (FrameItem) item;
        } else {
            mItems.add(item);
        }

        // Runs after every add so the frame stays last: [grid, text, frame] plus a sticker becomes
        // [grid, text, frame, sticker] and then [grid, text, sticker, frame].
        if (mFrameItem != null) {
            mItems.remove(mFrameItem);
            mItems.add(mFrameItem);
        }
        return item;
    }

    /**
     * 返回这个位置的Item
     *
     * @param index 所有Item中的位置
     * @return 所有Item中这个位置的Item
     */
    public BaseItem getItemAt(int index) {
        // Out-of-range indexes, -1 included, give null instead of throwing.
        if (index >= 0 && index < mItems.size()) {
            return mItems.get(index);
        }

        return null;
    }

    /**
     * 只返回 Text 里面的
     *
     * @param indexInTexts 文字Item中的位置
     * @return 文字Item中这个位置的Item
     */
    public BaseItem getTextItemAt(int indexInTexts) {
        if (indexInTexts >= 0 && indexInTexts < mTexts.size()) {
            return mTexts.get(indexInTexts);
        }
        return null;
    }

    /**
     * 只取 表情和贴纸 Items 中
     *
     * @param indexInEmojis 表情&&贴纸 Item中的位置
     * @return 表情&&贴纸 Item中这个位置的Item
     */
    public BaseItem getEmojiItemAt(int indexInEmojis) {
        if (indexInEmojis >= 0 && indexInEmojis < mEmojis.size()) {
            return mEmojis.get(indexInEmojis);
        }

        return null;
    }

    /**
     * 从对应的列表和所有Item中删除这个Item
     *
     * @param item 要删除的Item
     */
    public void deleteItem(BaseItem item) {
        AppLog.logError("GraphicItemManager", "deleteItem:" + item);
        // Read before any removal so that the comparison below sees the item that was current.
        BaseItem opItem = getCurrentItem();
        // isTextOnlyItem accepts every TextItem, emojis included, so emojis are handled in this
        // branch and not with stickers.
        if (ItemTypes.isTextOnlyItem(item)){
            if (item instanceof EmojiItem) {
                mEmojis.remove(item);
            } else {
                mTexts.remove(item);
            }
        } else if (ItemTypes.isStickerItem(item) || ItemTypes.isAnimationItem(item)) {
            mEmojis.remove(item);
        } else if (ItemTypes.isAuxItem(item)) {
            mAuxItem = null;
        } else if (ItemTypes.isDoodleItem(item)) {
            mDoodleItem = null;
        } else if (ItemTypes.isFrameItem(item)) {
            mFrameItem = null;
        } else if (mGridContainerItem != null && ItemTypes.isGridImageItem(item)) {
            mGridContainerItem.removeImageItem((GridImageItem) item);
        }

        // The index is cleared only when the deleted item was the current one; if that was the
        // auxiliary item, mAuxItem was already nulled above.
        if (item == opItem) {
            mSelectedItemIndex = -1;
        }
        // Runs for every kind of item; an item absent from mItems is ignored.
        mItems.remove(item);
    }

    public void setSelectedIndex(int index) {
        mSelectedItemIndex = index;
    }

    public int getSelectedIndex() {
        return mSelectedItemIndex;
    }

    public List<BaseItem> getItems() {
        return mItems;
    }

    public List<BaseItem> getTextItems() {
        return mTexts;
    }

    public List<BaseItem> getEmojiItems() {
        return mEmojis;
    }

    /**
     * 返回Item在表情&&贴纸列表或文字列表中的位置
     */
    public int indexOfItem(BaseItem item) {
        // Emoji, sticker and animation items are checked first, so the text branch below only ever
        // matches plain text items.
        if (ItemTypes.isEmojiStickerOrAnimation(item)) {
            return mEmojis.indexOf(item);
        } else if (ItemTypes.isTextOrFrame(item)) {
            return mTexts.indexOf(item);
        }

        // 并不包括对于背景以及其他受保护的Item， 如GridImageItem的判断
        return -1;
    }

    /**
     * 当前对其操作的 Item
     *
     * @return 当前操作的Item
     */
    public BaseItem getCurrentItem() {
        // The auxiliary item outranks any selected index, so resetOperationItem alone does not
        // make this return null.
        if (mAuxItem != null) {
            return mAuxItem;
        }

        if (mSelectedItemIndex != -1) {
            // Guards against an index that lies past the end of mItems.
            if (0 <= mSelectedItemIndex && mSelectedItemIndex < mItems.size()) {
                return mItems.get(mSelectedItemIndex);
            }
        }

        return null;
    }

    public GridImageItem getCurrentGridImage() {
        if (mGridContainerItem != null) {
            // Grid image selection lives in the container, separate from mSelectedItemIndex.
            return mGridContainerItem.getSelectedGridImageItem();
        }

        return null;
    }

    public TextItem getCurrentTextItem() {
        BaseItem item = getCurrentItem();
        if (item instanceof TextItem) {
            return (TextItem) item;
        }

        return null;
    }

    public EmojiItem getCurrentEmojiItem() {
        BaseItem item = getCurrentItem();
        if (item instanceof EmojiItem) {
            return (EmojiItem) item;
        }

        return null;
    }

    public DoodleItem getDoodleItem() {
        return mDoodleItem;
    }

    public FrameItem getFrameItem() {
        return mFrameItem;
    }

    /**
     * 得到Item在所有Item中的位置
     *
     * @param item 要查的Item
     * @return Item在所有Item里的位置index
     */
    public int indexOfItemInItems(BaseItem item) {
        if (!ItemTypes.isNonNull(item)) {
            return -1;
        }
        return mItems.indexOf(item);
    }

    /***
     * 得到文字Item的位置
     *
     * @param item 要查的Item
     * @return  Item在文字里的位置index
     */
    public int indexOfTextItem(BaseItem item) {
        // An emoji passes this check but is never in mTexts, so it still yields -1.
        if (!ItemTypes.isTextOnlyItem(item)) {
            return -1;
        }
        return mTexts.indexOf(item);
    }

    /**
     * 得到表情&&贴纸 Item的位置
     *
     * @param item 要查的Item
     * @return Item在表情&&贴纸里的位置index
     */
    public int indexOfEmojiItem(BaseItem item) {
        return mEmojis.indexOf(item);
    }


    /** 重置所有的操作、选中状态 **/
    public void resetOperationItem() {
        mSelectedItemIndex = -1;
        // Clearing mItems also covers the text and emoji items, since they are in mItems too; the
        // auxiliary item is left as it is.
        for (BaseItem item : mItems) {
            item.setSelected(false);
        }

        if (mGridContainerItem != null) {
            mGridContainerItem.resetSelection();
        }
    }

    public void clearTimelineState() {
        // Track -1 matches neither branch of highlightItemAtTime, so timeline highlighting stops
        // until the next setAnimationPosition.
        setAnimationPosition(-1, -1);
        resetOperationItem();
    }

    /**
     * 单指点选，强制选中某个Item
     *
     * @param item 点中的Item
     */
    public void selectItem(BaseItem item) {
        // Every other item is deselected; if the item is not in mItems, all items end up
        // deselected and the index keeps its old value.
        for (BaseItem it: mItems) {
            if (it == item) {
                it.setSelected(true);
                mSelectedItemIndex = mItems.indexOf(it);
            } else {
                it.setSelected(false);
            }
        }
    }

    public int getItemCount() {
        return mItems.size();
    }

    public int getTextItemCount() {
        return mTexts.size();
    }

    public int getEmojiItemCount() {
        return mEmojis.size();
    }

    public int getGridCount() {
        return mGridContainerItem != null ? mGridContainerItem.getGridCount() : 0;
    }

    public BackgroundItem getBackgroundItem() {
        return mGridContainerItem != null ? mGridContainerItem.getBackgroundItem() : null;
    }

    public GridContainerItem getGridContainer() {
        return mGridContainerItem;
    }

    /**
     * 把Item移到最上层，FrameItem 始终保持在最顶层
     * @param item the item will set top
     */
    public void moveItemToTop(BaseItem item) {
        BaseItem opItem = getCurrentItem();

        // These checks look at the current item, not the argument: nothing moves when no item is
        // selected or when the grid container or the auxiliary item is current.
        if (opItem == null || item == null || ItemTypes.isGridContainerItem(opItem)) {
            return;
        }

        if (ItemTypes.isAuxItem(opItem)) {
            return;
        }

        mItems.remove(item);
        mItems.add(item);
        if (mFrameItem != null) {
            mItems.remove(mFrameItem);
            mItems.add(mFrameItem);
        }
        // Example: [grid, A, B, frame] with A moved becomes [grid, B, frame, A] and then [grid, B,
        // A, frame], so the index becomes 2.
        mSelectedItemIndex = mItems.indexOf(item);
    }

    public AuxiliaryItem getAuxItem() {
        return mAuxItem;
    }

    /**
     * 释放资源
     */
    public void release() {
        AppLog.logError("GraphicItemManager", "release");
        // Items are released before the lists are cleared; the auxiliary item is released
        // separately because it is not in mItems.
        for (BaseItem item : mItems) {
            item.release();
        }

        ImageLoader2.clearCache();
        mItems.clear();
        mTexts.clear();
        mEmojis.clear();

        if (mAuxItem != null) {
            mAuxItem.release();
        }
        mAuxItem = null;
        mSelectedItemIndex = -1;
        mTextAnimationIndex = -1;
        mDoodleItem = null;
        mFrameItem = null;
        mGridContainerItem = null;
        mItemLocked = null;
        mSeekingItem = null;
    }

    /**
     * 保存文字到List中
     */
    public void insertTextItem(TextItem item) {
        // Linear scan to the first item with a strictly later start: with starts [0, 1000, 1000,
        // 3000], a new item starting at 1000 goes to index 3, after the items with the same start.
        int i = 0;
        do {
            if (i >= mTexts.size()) {
                break;
            }
            if (item.startTime < mTexts.get(i).startTime) {
                break;
            }
            ++i;
        } while (true);
        mTexts.add(i, item);
    }

    /**
     * 保存 表情 或 贴纸 到List中
     *
     */
    public void insertEmojiItem(EmojiItem item) {
        // Same ordered insertion as insertTextItem, into mEmojis.
        int i = 0;
        do {
            if (i >= mEmojis.size()) {
                break;
            }
            if (item.startTime < mEmojis.get(i).startTime) {
                break;
            }
            ++i;
        } while (true);
        mEmojis.add(i, item);
    }

    /**
     * 保存有序 表情 或 贴纸 到List中
     */
    public void insertEmojiItemSorted(BaseItem item) {
        // Same ordered insertion, taking any BaseItem so that stickers and animations are placed
        // by start time.
        int i = 0;
        do {
            if (i >= mEmojis.size()) {
                break;
            }
            if (item.startTime < mEmojis.get(i).startTime) {
                break;
            }
            ++i;
        } while (true);
        mEmojis.add(i, item);
    }

    /**
     * 让某一个Item获得焦点，用于 Timeline 里的操作
     *
     * @param positionUS 当前进度
     */
    public void highlightItemAtTime(long positionUS) {
        // Does nothing once the target item is already the current item.
        BaseItem current = getCurrentItem();
        // Any track other than 1 reads the emoji list here; with index -1 the lookup gives null,
        // so a non-null current item never matches it.
        if (current != null && current == (mTextAnimationTrack == 1
                ? getTextItemAt(mTextAnimationIndex) : getEmojiItemAt(mTextAnimationIndex))) {
            return;
        }

        // 进度在Item时间范围前后 5000 以内时选中
        if (mTextAnimationTrack == 1) {
            // The index is checked against the list of the active track; an out-of-range index
            // does nothing.
            if (0 <= mTextAnimationIndex && mTextAnimationIndex < mTexts.size()) {
                BaseItem item = mTexts.get(mTextAnimationIndex);
                // The window is 5000 units of positionUS on each side: an item running from
                // 2000000 to 4000000 is selected for positions 1995000 through 4005000.
                if (item.startTime - 5000L <= positionUS && positionUS <= item.getEndTime() + 5000L) {
                    // selectItem stores the item's position in mItems, not its index in the track
                    // list.
                    selectItem(item);
                }
            }
        } else if (mTextAnimationTrack == 2) {
            if (0 <= mTextAnimationIndex && mTextAnimationIndex < mEmojis.size()) {
                BaseItem item = mEmojis.get(mTextAnimationIndex);
                if (item.startTime - 5000L <= positionUS && positionUS <= item.getEndTime() + 5000L) {
                    selectItem(item);
                }
            }
        }
    }

    /**
     * it will set animation position
     */
    public void setAnimationPosition(int position, int track) {
        // Track 1 addresses mTexts and track 2 mEmojis; any other value makes highlightItemAtTime
        // do nothing.
        mTextAnimationIndex = position;
        mTextAnimationTrack = track;
    }

    public int getAnimationIndex() {
        return mTextAnimationIndex;
    }

    public Typeface getTypeface() {
        return mTypeface;
    }

    public void setTypeface(Typeface typeface) {
        mTypeface = typeface;
    }

    /*把当前字体应用到所有的 EmojiItem*/
    public void applyTypefaceToEmojis() {
        // With no typeface set nothing changes; only EmojiItem entries are updated, while stickers
        // and animations are skipped.
        if (mTypeface != null) {
            for (BaseItem item : mEmojis) {
                if (item instanceof EmojiItem) {
                    ((EmojiItem) item).setTypeface(mTypeface);
                }
            }
        }
    }

    public <T extends BaseItem> void setLockedItem(T itemLocked) {
        mItemLocked = itemLocked;
    }

    public BaseItem getLockedItem() {
        return mItemLocked;
    }

    public <T extends BaseItem> boolean isLockedItem(T item) {
        if (item == null || mItemLocked == null) {
            return false;
        }
        // Uses equals, so an item equal to the locked one counts even when it is a different
        // instance.
        return item.equals(mItemLocked);
    }

    public boolean isIgnoringTouch() {
        return mIgnoringTouch;
    }

    public void setIgnoringTouch(boolean ignoringTouch) {
        mIgnoringTouch = ignoringTouch;
    }

    /**
     * 设置所有Item的Enable状态
     */
    public void setAllItemsEnabled(boolean isEnabled) {
        for (BaseItem item : mItems) {
            item.setEnabled(isEnabled);
        }
    }

    /**
     * 设置 文字Item的Enable状态
     */
    public void setTextItemsEnabled(boolean isEnabled) {
        for (BaseItem item : mTexts) {
            item.setEnabled(isEnabled);
        }
    }

    /**
     * 设置 表情或贴纸Item的Enable状态
     */
    public void setEmojiItemsEnabled(boolean isEnabled) {
        for (BaseItem item : mEmojis) {
            item.setEnabled(isEnabled);
        }
    }

    /**
     * 设置文字Visible，隐藏或显示
     */
    public void setTextItemsVisible(boolean isVisible) {
       // Walks mItems rather than mTexts and skips emojis, which are TextItems but belong to the
       // emoji track.
       for (BaseItem item : mItems) {
            if (item instanceof TextItem) {
                if (item instanceof EmojiItem) {
                    continue;
                }
                item.setVisible(isVisible);
            }
        }
    }

    /**
     * 设置 Emoji 是否可见
     */
    public void setEmojiItemsVisible(boolean isVisible) {
        for (BaseItem item : mEmojis) {
            item.setVisible(isVisible);
        }
    }

    public void setNonImageItemsVisible(boolean isVisible) {
        for (BaseItem item : mItems) {
            // Only ImageItem instances keep their current visibility.
            if (!(item instanceof ImageItem)) {
                item.setVisible(isVisible);
            }
        }
    }

    public void setAllItemsVisible(boolean isVisible) {
        for (BaseItem item : mItems) {
            item.setVisible(isVisible);
        }
    }

    public void setSeekingItem(BaseItem item) {
        mSeekingItem = item;
    }

    BaseItem getSeekingItem() {
        return mSeekingItem;
    }

    /**
     * The timeline may be used while no item's time range is being dragged.
     */
    public boolean isTimelineEnabled() {
        return mSeekingItem == null;
    }

    /**
     * Sorts the text and emoji lists by start time again, after items were moved on their tracks.
     */
    public void refresh() {
        // Both lists are reordered in place; an index set by setAnimationPosition keeps its number
        // and may then name a different item.
        sortByStartTime(mTexts);
        sortByStartTime(mEmojis);
    }

    private static void sortByStartTime(List<BaseItem> items) {
        // Collections.sort is stable, so items with equal start times keep their relative order.
        Collections.sort(items, new Comparator<BaseItem>() {
            @Override
            public int compare(BaseItem a, BaseItem b) {
                // Long.compare avoids the overflow that casting a subtraction of long start times
                // to int could cause.
                return Long.compare(a.startTime, b.startTime);
            }
        });
    }

    // Other names of the members above, as the presenters call them.

    public void resetSelection() {
        resetOperationItem();
    }

    public void unselectAll() {
        resetOperationItem();
    }

    public void setSelectedItem(BaseItem item) {
        selectItem(item);
    }

    public void bringToFront(BaseItem item) {
        moveItemToTop(item);
    }

    /**
     * This overload sets the timeline position and track, not mSelectedItemIndex.
     */
    public void setSelectedIndex(int position, int track) {
        setAnimationPosition(position, track);
    }

    public BaseItem getTextItem(int indexInTexts) {
        return getTextItemAt(indexInTexts);
    }

    public BaseItem getEmojiItem(int indexInEmojis) {
        return getEmojiItemAt(indexInEmojis);
    }

    public List<BaseItem> getTexts() {
        return getTextItems();
    }

    public List<BaseItem> getStickers() {
        return getEmojiItems();
    }

    public int getTextCount() {
        return getTextItemCount();
    }

    public int getStickerCount() {
        return getEmojiItemCount();
    }

    /**
     * Returns the position in the text or emoji list, not the position in mItems.
     */
    public int getItemIndex(BaseItem item) {
        return indexOfItem(item);
    }
}
