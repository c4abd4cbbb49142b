package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;

/**
 * A decorative frame over the whole canvas; GraphicItemManager keeps it topmost. It shows no
 * content of its own.
 */
public class FrameItem extends NoContentItem {
    public FrameItem(Context context) {
        super(context);
    }

    @Override
    public BaseItem copy() {
        FrameItem item = new FrameItem(mContext);
        item.copyFrom(this);
        return item;
    }
}
