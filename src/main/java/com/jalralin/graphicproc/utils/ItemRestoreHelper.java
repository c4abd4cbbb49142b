/*
 * Rebuilds a manager's live overlay items from saved ones. The saved lists are merged into one
 * list in draw order, dropping null lists and null entries. The manager's text and emoji lists are
 * then emptied and refilled from that list. Emojis and texts get a typeface and are laid out
 * before insertion, and other items except the grid container are inserted sorted.
 */
package com.jalralin.graphicproc.utils;

import android.content.Context;

import com.jalralin.baseutils.utils.FontUtils;
import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.EmojiItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItemManager;
import com.jalralin.graphicproc.graphicsitems.TextItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns saved items back into live ones.
 */
public class ItemRestoreHelper {
    private ItemRestoreHelper() {
    }

    /**
     * All saved items in draw order (grid, texts, emojis, stickers, animations). Texts get their
     * font again (emojis the manager's emoji typeface) and are laid out; the manager's text and
     * emoji lists are rebuilt from them.
     */
    public static List<BaseItem> createItems(Context context, GraphicItemManager manager,
                                             ItemRestoreInfo info) {
        List<BaseItem> items = new ArrayList<>();
        if (info.gridContainerItem != null) {
            items.add(info.gridContainerItem);
        }
        addAll(items, info.textItems);
        addAll(items, info.emojiItems);
        addAll(items, info.stickerItems);
        addAll(items, info.animationItems);
        // Emptied first so that a second restore into the same manager does not add the items
        // twice.
        manager.getTextItems().clear();
        manager.getEmojiItems().clear();
        for (BaseItem item : items) {
            // EmojiItem is tested before TextItem because an emoji item is also a TextItem (layOut
            // takes one); the other order would give emojis the font named by the item instead of
            // the manager's typeface.
            if (item instanceof EmojiItem) {
                EmojiItem emojiItem = (EmojiItem) item;
                emojiItem.setTypeface(manager.getTypeface());
                layOut(emojiItem);
                manager.insertEmojiItem(emojiItem);
            } else if (item instanceof TextItem) {
                TextItem textItem = (TextItem) item;
                textItem.setTypeface(FontUtils.getTypeface(context, textItem.getFontName()));
                layOut(textItem);
                manager.insertTextItem(textItem);
            } else if (item != info.gridContainerItem) {
                manager.insertEmojiItemSorted(item);
            }
        }
        return items;
    }

    private static void layOut(TextItem item) {
        item.updateTextPaint();
        item.updateRenderers();
        item.relayout();
    }

    /**
     * Skips a null source and null entries, so callers need not check either.
     */
    private static void addAll(List<BaseItem> items, List<? extends BaseItem> source) {
        if (source == null) {
            return;
        }
        for (BaseItem item : source) {
            if (item != null) {
                items.add(item);
            }
        }
    }
}
