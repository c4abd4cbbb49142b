/*
 * Composites one frame. render() sends the source and overlay frames through the ClipRenderer kept
 * for each clip, then blends the two results into a single target. The blend uses a BlendRenderer
 * created on first use. Every frame is rendered at the output size set by setOutputSize, which has
 * to be called first. Input targets that the blend does not return are recycled to their caches.
 */
package com.jalralin.instashot.compositor;

import android.content.Context;
import android.util.Log;

import com.jalralin.instashot.renderer.BackgroundRenderer;
import com.jalralin.instashot.renderer.OverlayRenderer;
import com.jalralin.instashot.videoengine.VideoClip;
import jp.co.cyberagent.android.gpuimage.property.EffectProperty;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class RealCompositor {
    private Context context;
    private Map<VideoClip, ClipRenderer> clipRenderers;
    private FrameBufferCache frameCache;
    private BackgroundRenderer backgroundRenderer;
    private BlendRenderer blendRenderer;
    private OverlayRenderer overlayRenderer;
    private int outputWidth;
    private int outputHeight;

    public RealCompositor(Context context, FrameBufferCache cache) {
        this.context = context;
        clipRenderers = new HashMap<>();
        overlayRenderer = new OverlayRenderer();
        backgroundRenderer = new BackgroundRenderer(this.context);
        frameCache = cache;
    }

    public RenderTarget render(RenderRequest request) {
        RenderTarget framesTarget = null;
        long timestamp0 = request.timestamp;
        RenderTarget target0 = null,target1 = null;
        if (request.sourceFrame != null) {
            target0 = renderClip(request.sourceFrame, timestamp0, request.blendFilter);
        }
        if (request.overlayFrame != null) {
            target1 = renderClip(request.overlayFrame, timestamp0, request.blendFilter);
        }
        framesTarget = blend(target0, target1, request);
        return framesTarget;
    }

    private RenderTarget renderClip(FrameResult frame, long timestamp, EffectProperty blendFilter) {
        int frameWidth, frameHeight;
        RenderTarget target;
        // A bitmap frame gets a cache target sized to the bitmap. Other frames keep the target
        // made by their frame source, with the size taken from the clip file.
        if(frame.bitmap != null) {
            frameWidth = frame.bitmap.getWidth();
            frameHeight = frame.bitmap.getHeight();
            target = frameCache.obtain(frameWidth, frameHeight);
            frameCache.recycle(target);
        } else {
            frameWidth = frame.clip.getFileInfo().getWidth();
            frameHeight = frame.clip.getFileInfo().getHeight();
            target = frame.target;
        }
        // A frame without a target gets one from the cache at the file's size, so the clip
        // renderer has a target to render from.
        if(target == null) {
            target = frameCache.obtain(frameWidth, frameHeight);
            frameCache.recycle(target);
        }
        frame.target = target;
        ClipRenderer renderer = getClipRenderer(frameCache, frame.clip);
        renderer.setSize(outputWidth, outputHeight);
        return renderer.render(frame, timestamp, blendFilter);
    }

    private RenderTarget blend(RenderTarget target0,
                               RenderTarget target1,
                               RenderRequest request) {
        if(blendRenderer == null) {
            blendRenderer = new BlendRenderer(this.context, frameCache);
        }
        // The blend output takes the larger width and height of the two inputs; for example,
        // 1080x1920 and 720x1280 give 1080x1920. Without an overlay, only the source size counts.
        int outWidth = Math.max(target0.getWidth(), target1 == null ? 0 : target1.getWidth());
        int outHeight = Math.max(target0.getHeight(), target1 == null ? 0 : target1.getHeight());
        blendRenderer.setOutputSize(outWidth, outHeight);
        RenderTarget target = blendRenderer.blend(target0, target1, request);
        // The source target is recycled unless the blend returned it unchanged; the overlay target
        // is always recycled.
        if(target == null || target != target0) {
            target0.recycle();
        }
        if(target1 != null) {
            target1.recycle();
        }
        return target;
    }

    private ClipRenderer getClipRenderer(FrameBufferCache cache, VideoClip clip) {
        ClipRenderer renderer;
        // Renderers are kept per clip in a HashMap, so lookup uses VideoClip's equals and
        // hashCode. A reused renderer has the cache set again on each frame.
        if(clipRenderers.containsKey(clip)) {
            Objects.requireNonNull(clipRenderers.get(clip)).setFrameCache(cache);
            return clipRenderers.get(clip);
        }
        renderer = new ClipRenderer(context, cache,
                overlayRenderer, backgroundRenderer);
        clipRenderers.put(clip, renderer);
        return renderer;
    }

    public void release() {
        // Each clip renderer is released and the map emptied, so a later render builds fresh
        // renderers.
        for(Map.Entry<VideoClip, ClipRenderer> entry : clipRenderers.entrySet()) {
            entry.getValue().release();
        }
        clipRenderers.clear();
        backgroundRenderer.release();
        overlayRenderer.release();
        if(blendRenderer != null) {
            blendRenderer.release();
        }
        Log.e("Compositor", "release RealCompositor");
    }

    public void setOutputSize(int width, int height) {
        outputWidth = width;
        outputHeight = height;

    }
}
