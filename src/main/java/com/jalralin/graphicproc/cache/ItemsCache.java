/*
 * Holder filled by GraphicItemsHelper.getItemsCache. The lists are created empty, so readers never
 * see a null list, and they are final but still mutable.
 */
package com.jalralin.graphicproc.cache;

import com.jalralin.graphicproc.graphicsitems.AnimationItem;
import com.jalralin.graphicproc.graphicsitems.EmojiItem;
import com.jalralin.graphicproc.graphicsitems.StickerItem;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.graphicproc.graphicsitems.WatermarkItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The overlay items of the project sorted by kind, for saving.
 */
public class ItemsCache {
    public final List<TextItem> textItems = new ArrayList<>();
    public final List<EmojiItem> emojiItems = new ArrayList<>();
    public final List<StickerItem> stickerItems = new ArrayList<>();
    public final List<AnimationItem> animationItems = new ArrayList<>();
    /**
     * Null when the manager holds no watermark item.
     */
    public WatermarkItem watermarkItem;
}
