/*
 * One TwoClipConvert is created on first use, and its filter is rebuilt only when the transition
 * mode changes, so the frames of one transition reuse the same filter. Each blend sizes the
 * converter to the size given by setOutputSize, binds both textures, eases the progress by mode
 * and draws into a target from the shared FrameBufferCache. Both sizes start at 0, so
 * setOutputSize has to run before blending. release destroys the converter and resets the mode, so
 * the next blend starts fresh.
 */
package com.jalralin.instashot.compositor;

import android.content.Context;

import com.jalralin.instashot.videoengine.OverlapInfo;
import com.jalralin.instashot.videoengine.VideoClip;

import jp.co.cyberagent.android.gpuimage.transition.BlurZoomTransitionFilter;
import jp.co.cyberagent.android.gpuimage.transition.ColorFadeTransitionFilter;
import jp.co.cyberagent.android.gpuimage.transition.ColorFlashTransitionFilter;
import jp.co.cyberagent.android.gpuimage.transition.CrossDissolveTransitionFilter;
import jp.co.cyberagent.android.gpuimage.transition.GPUImageTransitionFilter;
import jp.co.cyberagent.android.gpuimage.transition.GlitchNoiseTransitionFilter;
import jp.co.cyberagent.android.gpuimage.transition.GlitchVhsTransitionFilter;
import jp.co.cyberagent.android.gpuimage.transition.MosaicTransitionFilter;
import jp.co.cyberagent.android.gpuimage.transition.MoveTransitionFilter;
import jp.co.cyberagent.android.gpuimage.transition.ScanTransitionFilter;
import jp.co.cyberagent.android.gpuimage.transition.SlideTransitionFilter;
import jp.co.cyberagent.android.gpuimage.transition.SpinTransitionFilter;
import jp.co.cyberagent.android.gpuimage.transition.WipeTransitionFilter;

/**
 * Combines the frames of two clips during their transition. The transition comes from the source
 * clip's OverlapInfo mode; its progress is how far the request time is into the overlap, which
 * starts at the overlay clip's timeline start. Without an overlay frame the source frame is the
 * result.
 */
public class BlendRenderer {
    private final Context context;
    /**
     * Source of the targets that blend draws into and returns.
     */
    private final FrameBufferCache frameCache;
    private TwoClipConvert transitionConvert;
    /**
     * -1 matches no transition code, so the first blend always installs a filter.
     */
    private int currentMode = -1;
    private int outputWidth;
    private int outputHeight;

    public BlendRenderer(Context context, FrameBufferCache cache) {
        this.context = context;
        this.frameCache = cache;
    }

    public void setOutputSize(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    /**
     * Returns target0 itself when there is nothing to blend, else a new target from the cache.
     */
    public RenderTarget blend(RenderTarget target0, RenderTarget target1, RenderRequest request) {
        // Checked before anything is created, so a frame without a transition does no drawing work
        // here.
        if (target1 == null || request.sourceFrame == null || request.overlayFrame == null) {
            return target0;
        }
        VideoClip sourceClip = request.sourceFrame.clip;
        VideoClip overlayClip = request.overlayFrame.clip;
        // The transition belongs to the outgoing source clip, not to the overlay clip.
        OverlapInfo overlapInfo = sourceClip.getOverlapInfo();
        int mode = overlapInfo.getMode();
        if (transitionConvert == null) {
            transitionConvert = new TwoClipConvert(context);
            transitionConvert.init();
        }
        // Swapping the filter only when the mode changes keeps one filter for a whole transition.
        if (mode != currentMode) {
            transitionConvert.setFilter(createTransitionFilter(mode));
            transitionConvert.setMode(mode);
            currentMode = mode;
        }
        float progress = computeProgress(request.timestamp, overlayClip.getTimestamp(),
                overlapInfo.getDuration());
        // Set on every frame, because the output size may have changed since the last blend.
        transitionConvert.onOutputSizeChanged(outputWidth, outputHeight);
        transitionConvert.setTextureIds(target0.getTextureId(), target1.getTextureId());
        // The filter gets the overlap length in seconds: 1_500_000 µs becomes 1.5.
        transitionConvert.setDurationValue(overlapInfo.getDuration() / 1000000.0f);
        // Easing depends on the mode, so the same linear progress can reach the filter differently
        // for different transitions.
        transitionConvert.setProgress(Easing.applyEasing(mode, progress));
        // Each call takes a new target of the output size.
        RenderTarget target = frameCache.obtain(outputWidth, outputHeight);
        transitionConvert.drawFrame(target.getFramebufferId(), false);
        return target;
    }

    /**
     * 0 at the start of the overlap, 1 at its end, clamped.
     */
    static float computeProgress(long timestamp, long overlapStart, long overlapDuration) {
        // A zero or negative overlap counts as finished, which also avoids a division by zero.
        if (overlapDuration <= 0) {
            return 1.0f;
        }
        // Example: timestamp 5_250_000, overlap start 5_000_000 and duration 1_000_000 give 0.25.
        // Times before the start give a negative value, clamped to 0, and times past the end are
        // clamped to 1.
        float progress = (timestamp - overlapStart) / (float) overlapDuration;
        return Math.max(0.0f, Math.min(1.0f, progress));
    }

    /**
     * The filter of a transition type (the codes TransitionManager names). Directions count up,
     * down, left, right in the order of the codes. Unknown types cross-dissolve.
     */
    static GPUImageTransitionFilter createTransitionFilter(int mode) {
        // Directional families subtract their first code, so 107 gives MoveTransitionFilter(2),
        // the third direction, left.
        switch (mode) {
            case 102:
                // Fades through black; 103 fades through white.
                return new ColorFadeTransitionFilter(0x000000);
            case 103:
                return new ColorFadeTransitionFilter(0xFFFFFF);
            case 105:
            case 106:
            case 107:
            case 108:
                return new MoveTransitionFilter(mode - 105);
            case 109:
            case 110:
            case 111:
            case 112:
                return new WipeTransitionFilter(mode - 109);
            case 201:
            case 202:
            case 203:
            case 204:
                return new ScanTransitionFilter(mode - 201);
            case 205:
                return new GlitchNoiseTransitionFilter();
            case 206:
                return new MosaicTransitionFilter();
            case 207:
                return new GlitchVhsTransitionFilter();
            case 208:
                return new ColorFlashTransitionFilter();
            case 301:
            case 302:
            case 303:
                return new BlurZoomTransitionFilter(mode - 301);
            case 304:
            case 305:
                return new SpinTransitionFilter(mode - 304);
            case 306:
            case 307:
            case 308:
            case 309:
            case 310:
            case 311:
            case 312:
            case 313:
                return new SlideTransitionFilter(mode - 306);
            // 101 and any code not listed here both give the cross-dissolve.
            case 101:
            default:
                return new CrossDissolveTransitionFilter();
        }
    }

    public void release() {
        if (transitionConvert != null) {
            transitionConvert.destroy();
            transitionConvert = null;
        }
        // Reset so that a later blend, which recreates the converter, installs a filter again.
        currentMode = -1;
    }
}
