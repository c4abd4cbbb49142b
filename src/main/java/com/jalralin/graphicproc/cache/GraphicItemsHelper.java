/*
 * Builds a fresh ItemsCache on each call by walking the manager's item list once and sorting each
 * item by instanceof into its kind's list. The lists hold the manager's own item objects, not
 * copies.
 */
package com.jalralin.graphicproc.cache;

import android.content.Context;

import com.jalralin.graphicproc.graphicsitems.AnimationItem;
import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.EmojiItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItemManager;
import com.jalralin.graphicproc.graphicsitems.StickerItem;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.graphicproc.graphicsitems.WatermarkItem;

/**
 * Reads the current overlay items out of GraphicItemManager.
 */
public class GraphicItemsHelper {
    private GraphicItemsHelper() {
    }

    /**
     * The items of GraphicItemManager by kind, in draw order.
     */
    public static ItemsCache getItemsCache(Context context) {
        ItemsCache cache = new ItemsCache();
        for (BaseItem item : GraphicItemManager.getInstance(context).getItems()) {
            // The first matching branch wins, so the order of these checks decides where an item
            // that matches several kinds goes. An item matching none of them is left out.
            if (item instanceof EmojiItem) {
                cache.emojiItems.add((EmojiItem) item);
            } else if (item instanceof TextItem) {
                cache.textItems.add((TextItem) item);
            } else if (item instanceof StickerItem) {
                cache.stickerItems.add((StickerItem) item);
            } else if (item instanceof AnimationItem) {
                cache.animationItems.add((AnimationItem) item);
            } else if (item instanceof WatermarkItem) {
                // There is one watermark slot, so with several watermark items the last one in the
                // list is kept.
                cache.watermarkItem = (WatermarkItem) item;
            }
        }
        return cache;
    }
}
