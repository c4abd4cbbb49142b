package com.jalralin.graphicproc.utils;

import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.GridContainerItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved overlay items of a project, by kind, to be put back into GraphicItemManager.
 */
public class ItemRestoreInfo {
    public List<? extends BaseItem> textItems = new ArrayList<>();
    public List<? extends BaseItem> emojiItems = new ArrayList<>();
    public List<? extends BaseItem> stickerItems = new ArrayList<>();
    public List<? extends BaseItem> animationItems = new ArrayList<>();
    public GridContainerItem gridContainerItem;
}
