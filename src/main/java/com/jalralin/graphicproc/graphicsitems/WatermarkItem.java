package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;

/**
 * The app's watermark over the video: which of its parts (the text on the left, the logo) are
 * drawn. The drawing itself is done by the video renderer.
 */
public class WatermarkItem extends NoContentItem {
    private boolean enabledDrawWatermarkLeft = true;
    private boolean enabledDrawWatermarkLogo = true;

    public WatermarkItem(Context context) {
        super(context);
    }

    public boolean isEnabledDrawWatermarkLeft() {
        return enabledDrawWatermarkLeft;
    }

    public boolean isEnabledDrawWatermarkLogo() {
        return enabledDrawWatermarkLogo;
    }

    @Override
    public BaseItem copy() {
        WatermarkItem item = new WatermarkItem(mContext);
        item.copyFrom(this);
        item.enabledDrawWatermarkLeft = enabledDrawWatermarkLeft;
        item.enabledDrawWatermarkLogo = enabledDrawWatermarkLogo;
        return item;
    }
}
