/*
 * Per-frame input for RealCompositor.render: a microsecond timestamp, progress, up to two clip
 * frames and a blend effect.
 */
package com.jalralin.instashot.compositor;

import jp.co.cyberagent.android.gpuimage.property.EffectProperty;

public class RenderRequest {
    public long timestamp;
    public float progress;
    public FrameResult sourceFrame;
    public FrameResult overlayFrame;
    public EffectProperty blendFilter;
}
