/*
 * Static, null-safe checks on an item's concrete kind that decide which list or behaviour an item
 * gets, plus layout values read from the GraphicItemManager singleton and GraphicProcSettings.
 * Each single-kind check is an instanceof test that gives false for null, so a result of
 * getCurrentItem can be passed straight in. The grouped checks combine those single tests, and
 * isNoneItem returns false for every input, so it adds nothing to any group.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.text.TextUtils;

import com.jalralin.graphicproc.GraphicProcSettings;
import com.jalralin.graphicproc.utils.TemplateDrawables;

import java.util.List;

public class ItemTypes {

    /**
     * Public and mutable; nothing in this class reads it.
     */
    public static boolean debugMode = false;

    public static boolean isFrameItem(BaseItem item) {
        return item != null && item instanceof FrameItem;
    }

    public static boolean isGridContainerItem(BaseItem item) {
        return item != null && item instanceof GridContainerItem;
    }

    public static boolean isDoodleItem(BaseItem item) {
        return item != null && item instanceof DoodleItem;
    }

    public static boolean isTextItem(BaseItem item) {
        return item != null && item instanceof TextItem;
    }

    public static boolean isEmojiItem(BaseItem item) {
        return item != null && item instanceof EmojiItem;
    }

    public static boolean isEmojiStickerOrAnimation(BaseItem item) {
        return item != null && (item instanceof EmojiItem || item instanceof StickerItem || item instanceof AnimationItem);
    }

    public static boolean isBorderItem(BaseItem item) {
        return item != null && item instanceof BorderItem;
    }

    public static boolean isSelectableItem(BaseItem item) {
        // True for any TextItem (emojis included), StickerItem or AnimationItem.
        return ItemTypes.isTextItem(item) || ItemTypes.isStickerItem(item)
                || ItemTypes.isAnimationItem(item) || ItemTypes.isNoneItem(item);
    }

    public static boolean isTextOnlyItem(BaseItem item) {
        return ItemTypes.isTextItem(item);
    }

    /**
     * True for TextItem and StickerItem; a FrameItem gives false.
     */
    public static boolean isTextOrFrame(BaseItem item) {
        return ItemTypes.isTextItem(item) || ItemTypes.isStickerItem(item);
    }

    public static boolean isDeletableItem(BaseItem item) {
        // The kind test runs first, so a null item gives false before isDeletable is called.
        return (ItemTypes.isStickerItem(item) || ItemTypes.isAnimationItem(item)
                || ItemTypes.isTextItem(item) || ItemTypes.isNoneItem(item))
                && item.isDeletable();
    }

    public static boolean isStickerItem(BaseItem item) {
        return item != null && item instanceof StickerItem;
    }

    public static boolean isAnimationItem(BaseItem item) {
        return item != null && item instanceof AnimationItem;
    }

    public static boolean isImageItem(BaseItem item) {
        return item != null && (item instanceof GridImageItem || item instanceof ImageItem);
    }

    public static boolean isBackgroundItem(BaseItem item) {
        return item != null && item instanceof BackgroundItem;
    }

    public static boolean isGridImageItem(BaseItem item) {
        return item != null && item instanceof GridImageItem;
    }

    public static boolean isNonNull(BaseItem item) {
        return item != null;
    }

    public static boolean isNoneItem(BaseItem item) {
        return false;
    }

    public static boolean isAuxItem(BaseItem item) {
        return item != null && item instanceof AuxiliaryItem;
    }

    public static boolean isSingleGrid(Context context) {
        // False when the manager holds no grid container.
        GridContainerItem item = GraphicItemManager.getInstance(context).getGridContainer();
        return  item != null && item.getGridCount() == 1;
    }

    /**
     * 获取两个Grid之间的间隔四边的Spacing，单格时为0
     * @param context need
     * @return 间隔四边的Spacing
     */
    public static float getGridSpacing(Context context) {
        return ItemTypes.isSingleGrid(context)
                ? 0
                : GraphicProcSettings.getPercentageBorder(context);
    }

    /**
     * 获取顶部偏移的大小
     */
    public static float getTopOffset(Context context) {
        GraphicItemManager itemsManager = GraphicItemManager.getInstance(context);
        int gridCount = itemsManager.getGridCount();

        // Counts outside 1 to 9 give no offset and skip the settings lookup.
        if (gridCount <= 0 || gridCount > 9) {
            return 0;
        }

        // 获取当前的模板
        int templateDrawableId = GraphicProcSettings.getTemplateDrawableId(context, gridCount);
        boolean isCurrTemplate = TemplateDrawables.isCollageTemplate(templateDrawableId);

        /* in Collage MODE with a template that does not match,
         the TopOffset will be percent radius */
        if (GraphicProcSettings.isCollageMode(context) && !isCurrTemplate) {
            return GraphicProcSettings.getPercentageRadius(context);
        } else {
            return 0;
        }
    }

    public static boolean hasCustomText(BaseItem item) {
        if (ItemTypes.isTextItem(item)) {
            TextItem textItem = (TextItem)item;

            // TextUtils.equals and TextUtils.isEmpty both accept null, so null text counts as not
            // custom.
            boolean isSpaceText = TextUtils.equals(textItem.getText(), TextItem.getSpaceText());
            boolean isEmptyText = TextUtils.isEmpty(textItem.getText());

            return !isSpaceText && !isEmptyText;
        }

        return false;
    }

    /**
     * Hit Any BaseItem except image items
     * @return true: hits sth., else not exist Item on pointer(x, y)
     */
    public static boolean hitTestAnyItem(Context context, float x, float y) {
        GraphicItemManager itemsManager = GraphicItemManager.getInstance(context);
        List<BaseItem> items = itemsManager.getItems();

        // Reads the singleton's live list in draw order; the auxiliary item is not in that list
        // and is never tested.
        if (items == null || items.size() <= 0)
            return false;
        for (BaseItem item : items) {
            if (ItemTypes.isImageItem(item)) {
                continue;
            }

            // Returns on the first hit in list order, from the bottom up.
            if (item != null && item.contains(x, y)) {
                return true;
            }
        }
        return false;
    }
}
