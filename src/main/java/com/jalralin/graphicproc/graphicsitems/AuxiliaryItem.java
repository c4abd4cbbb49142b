package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;

/**
 * A helper item that takes the current selection while present (see GraphicItemManager). It
 * shows no content of its own.
 */
public class AuxiliaryItem extends NoContentItem {
    public AuxiliaryItem(Context context) {
        super(context);
    }

    @Override
    public BaseItem copy() {
        AuxiliaryItem item = new AuxiliaryItem(mContext);
        item.copyFrom(this);
        return item;
    }
}
