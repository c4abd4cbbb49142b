/*
 * Renders one clip's frame in two stages. renderEffect keeps a RenderChain sized from the output,
 * rebuilds it when needsUpdate reports changed inputs, can swap the input texture for an uploaded
 * bitmap, and applies the clip's GPU filter and then the blend filter. renderMv configures a
 * lazily created GPUVideoMVRender with the clip's gradient colors, background texture and fit
 * transform. It takes an output-sized target from the frame cache and returns the effect target to
 * its cache. setSize() must be called first, since both stages read the output width and height.
 */
package com.jalralin.instashot.compositor;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.jalralin.instashot.renderer.BackgroundRenderer;
import com.jalralin.instashot.renderer.GPUVideoMVRender;
import com.jalralin.instashot.renderer.OverlayRenderer;
import com.jalralin.instashot.util.GlMatrixUtils;
import com.jalralin.instashot.util.MediaUtils;
import com.jalralin.instashot.videoengine.VideoClip;
import jp.co.cyberagent.android.gpuimage.property.EffectProperty;

public class ClipRenderer {
    private int width;
    private int height;
    private Context context;
    private FrameCache frameCache;
    private RenderChain effectRenderer;
    private volatile VideoClip clip;
    private BackgroundRenderer backgroundRenderer;
    private GPUVideoMVRender mvRender;
    private OverlayRenderer overlayRenderer;
    private float[] transformMatrix = new float[16];

    public ClipRenderer(Context context, FrameCache cache, OverlayRenderer overlayRenderer,
                        BackgroundRenderer backgroundRenderer) {
        this.context = context;
        this.frameCache = cache;
        this.overlayRenderer = overlayRenderer;
        this.backgroundRenderer = backgroundRenderer;
    }

    /**
     * Also hands the cache to an existing effect chain through setLayerFactory; a chain built
     * later receives the cache in its constructor.
     */
    public void setFrameCache(FrameBufferCache cache) {
        this.frameCache = cache;
        if (effectRenderer != null) {
            effectRenderer.setLayerFactory(cache);
        }
    }

    private RenderTarget renderEffect(FrameResult frame, long timestamp, EffectProperty blendFilter) {
        RenderTarget target = frame.target;
        if(target == null) {
            return null;
        }
        clip = frame.clip;
        int layerIndex = clip.getLayerIndex();
        // The chain's target size is the shorter output side, and with the bad-TV filter it is
        // halved once it reaches 540. For example, a 1080x1920 output gives 1080, which is halved
        // to 540.
        int targetSize = Math.min(this.width, this.height);
        if(MediaUtils.isBadTVFilter(blendFilter) && targetSize >= 540) {
            targetSize /= 2;
        }
        if(effectRenderer != null) {
            if (effectRenderer.needsUpdate(target.getWidth(),
                    target.getHeight(), targetSize, layerIndex,
                    clip.getAdjustParams(), clip.getGpuFilter(), blendFilter)) {
                effectRenderer.release();
                effectRenderer = null;
            }
        }
        if(effectRenderer == null) {
            effectRenderer = new RenderChain(frameCache);
            effectRenderer.init(target.getWidth(),
                    target.getHeight(),
                    targetSize, layerIndex,
                    clip.getAdjustParams(), clip.getGpuFilter(), false);
        }
        float[] texMatrix = new float[16];
        GlMatrixUtils.copyMatrix(texMatrix, clip.getTextureMatrix());
        int inTextureId = target.getTextureId();
        // A bitmap frame replaces the target's texture with the uploaded bitmap, and a 180-degree
        // turn about the x axis flips it vertically. The else branch rotates by zero degrees,
        // which leaves the matrix unchanged.
        if(frame.bitmap != null && overlayRenderer != null) {
            inTextureId = overlayRenderer.uploadBitmap(frame.bitmap);
            Matrix.rotateM(texMatrix, 0, 180.0f, 1, 0, 0);
        } else {
            Matrix.rotateM(texMatrix, 0, 0,  1, 0, 0);
        }
        try {
            // timestamp is in microseconds, the filter takes seconds
            clip.getGpuFilter().setFrameTime(timestamp / 1000000.0f);
            effectRenderer.updateFilter(clip.getGpuFilter());
            effectRenderer.updateFilter(blendFilter);
            return effectRenderer.render(inTextureId, texMatrix, GlMatrixUtils.IDENTITY_MATRIX);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private RenderTarget renderMv(RenderTarget target0) {
        if(mvRender == null) {
            mvRender = new GPUVideoMVRender(context);
            mvRender.setFlipVertical(false);
            mvRender.init();
        }
        mvRender.setFrameSize(width, height);
        mvRender.setOutputSize(effectRenderer.getScaledWidth(), effectRenderer.getScaledHeight());
        int[] gradientColorsArray = clip.getGradientColors();
        int gradientColorIndex = clip.getColorIndex();
        // A background texture id of -1 makes computeAspect fall back to the effect chain's scaled
        // output aspect.
        int backgroundTexture = backgroundRenderer.loadTexture(clip.getPath(), width, height);
        float backgroundAspect = computeAspect(backgroundTexture);
        fitTransform(width, height, backgroundAspect);
        mvRender.updateMaskTexture(gradientColorsArray, gradientColorIndex,
                transformMatrix, clip.getTextureId(), backgroundTexture);
        mvRender.setOverlayMatrix(clip.getTransformMatrix());
        try {
            RenderTarget target = frameCache.obtain(width, height);
            mvRender.setTextureUnit(target.getFramebufferId());
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, target.getFramebufferId());
            // An unallocated effect target reports texture id -1 and is not handed to the
            // renderer.
            if(target0.getTextureId() != -1) {
                mvRender.setBufferTexture(target0.getTextureId());
            }
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            // The effect output goes back to its cache here; the caller owns only the new target.
            target0.recycle();
            return target;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private float computeAspect(int currentTexture) {
        return currentTexture != -1
                ? backgroundRenderer.getAspectRatio()
                : (float) effectRenderer.getScaledWidth() / effectRenderer.getScaledHeight();
    }

    /**
     * Builds a scale-only transform from the output aspect and the item aspect. For a 1080x1920
     * output (aspect 0.5625) and a square item, the ratio 0.5625 is at most 1, so x is scaled by
     * about 1.78. For an item aspect of 0.5 the ratio is 1.125, so y is scaled by 1.125.
     */
    private void fitTransform(float outWidth, float outHeight, float itemAspect) {
        GlMatrixUtils.setIdentity(transformMatrix);
        float videoAspect = outWidth / outHeight;
        float ratio = videoAspect / itemAspect;
        if(ratio <= 1.0f) {
            GlMatrixUtils.scaleMatrix(transformMatrix, 1.0f / ratio, 1.0f, 1.0f);
        } else {
            GlMatrixUtils.scaleMatrix(transformMatrix, 1.0f, ratio, 1.0f);
        }
    }

    public RenderTarget render(FrameResult frame, long timestamp, EffectProperty blendFilter) {
        RenderTarget effectTemp = renderEffect(frame, timestamp, blendFilter);
        if(effectTemp == null) return null;
        return renderMv(effectTemp);
    }

    public void release() {
        if (effectRenderer != null) {
            effectRenderer.release();
            effectRenderer = null;
        }
        if (mvRender != null) {
            mvRender.destroy();
            mvRender = null;
        }
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
