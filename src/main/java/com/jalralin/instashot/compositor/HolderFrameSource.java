/*
 * Draws the current frame of one surface holder's texture into a render target taken from the
 * frame cache, using a MaskConverter created on the first render. The target size starts from the
 * clip's file dimensions, or the holder's for images. It is halved when shouldDownscale says so.
 * For rotations that are not a multiple of 180, width and height are swapped so they match the
 * rotated projection.
 */
package com.jalralin.instashot.compositor;

import com.jalralin.instashot.player.SurfaceHolder;
import com.jalralin.instashot.util.GlMatrixUtils;
import com.jalralin.instashot.util.MediaUtils;
import com.jalralin.instashot.videoengine.VideoClip;

public class HolderFrameSource {
    private SurfaceHolder holder;
    private FrameCache cache;
    private float[] matrix;
    private MaskConverter renderer;
    private VideoClip clip;
    public HolderFrameSource(SurfaceHolder holder, FrameCache cache) {
        this.holder = holder;
        this.cache = cache;
        matrix = new float[16];
        // The holder's property data is cast to a VideoClip, so a holder carrying other data
        // throws here.
        clip = (VideoClip) holder.getProperty().mData;
    }
    boolean matchesHolder(SurfaceHolder holder) {
        return this.holder == holder;
    }
    public FrameResult render(int width, int height) {
        if(holder.getSurfaceTexture() == null)
            return null;
        if(renderer == null) {
            renderer = new MaskConverter();
            renderer.init();
        }
        RenderTarget target;
        int frameWidth = clip.getFileInfo().getWidth();
        int frameHeight = clip.getFileInfo().getHeight();
        if(clip.isImage()) {
            frameWidth = holder.getWidth();
            frameHeight = holder.getHeight();
        }
        if(shouldDownscale(width, height, frameWidth, frameHeight)) {
            // Halving happens before the rotation swap: a 1920x1080 video rotated 90 becomes
            // 960x540 and then 540x960.
            frameWidth >>= 1;
            frameHeight >>= 1;
        }
        float[] projectionMatrix = new float[16];
        GlMatrixUtils.setIdentity(projectionMatrix);
        if (clip.getFileInfo().getRotation() % 180 != 0) {
            int temp = frameWidth;
            frameWidth = frameHeight;
            frameHeight = temp;
        }
        if (clip.getFileInfo().getRotation() != 0) {
            GlMatrixUtils.rotateMatrix(projectionMatrix, clip.getFileInfo().getRotation(), 0, 0, -1);
        }
        renderer.onOutputSizeChanged(frameWidth, frameHeight);
        target = cache.obtain(frameWidth, frameHeight);
        // The surface texture's transform matrix is read on every call, since it can change from
        // frame to frame.
        holder.getSurfaceTexture().getTransformMatrix(matrix);
        renderer.setTextureMatrix(matrix);
        renderer.setProjectionMatrix(projectionMatrix);
        renderer.draw(holder.getTextureId(), target.getFramebufferId());
        FrameResult result = new FrameResult();
        result.clip = clip;
        result.target = target;
        return result;
    }
    private boolean shouldDownscale(int targetWidth, int targetHeight,
                                    int frameWidth, int frameHeight) {
        int k = MediaUtils.computeInSampleSize(Math.min(frameWidth, frameHeight),
                Math.min(targetWidth, targetHeight));
        // Any positive sample size from computeInSampleSize triggers a single halving.
        return k > 0;
    }
}
