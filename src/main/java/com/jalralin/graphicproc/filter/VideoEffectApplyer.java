package com.jalralin.graphicproc.filter;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.property.EffectProperty;

/**
 * Renders video effect thumbnails. The effects exist only as GL shaders, which are not available
 * off the GL thread, so the thumbnail is the source frame itself.
 */
public class VideoEffectApplyer {
    private final Context context;
    private Bitmap source;
    private EffectProperty property;

    public VideoEffectApplyer(Context context) {
        this.context = context;
    }

    public void setBitmap(Bitmap bitmap) {
        source = bitmap;
    }

    public void setProperty(EffectProperty property) {
        this.property = property;
    }

    /**
     * A copy of the source frame, or null without a usable source.
     */
    public Bitmap getResultBitmap() {
        if (source == null || source.isRecycled()) {
            return null;
        }
        return source.copy(Bitmap.Config.ARGB_8888, false);
    }

    public void release() {
        source = null;
        property = null;
    }
}
