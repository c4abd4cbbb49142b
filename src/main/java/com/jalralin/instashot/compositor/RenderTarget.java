/*
 * Wraps one framebuffer and its color texture, created by allocate() and tied to the FrameCache
 * passed in. recycle() hands the target back to that cache, and free() deletes the GL objects
 * once.
 */
package com.jalralin.instashot.compositor;

import android.opengl.GLES20;

import com.jalralin.instashot.util.TextureUtils;

public class RenderTarget {
    private int[] textureIds = new int[1];
    private int[] framebufferIds = new int[1];
    private boolean allocated = false;
    private int width = -1, height = -1;
    private long lastUsed = 0;
    private FrameCache cache;

    /**
     * Both ids read -1 until allocate(), which ClipRenderer checks before using the texture.
     */
    public RenderTarget() {
        textureIds[0] = -1;
        framebufferIds[0] = -1;
    }

    public void allocate(final FrameCache cache,
                         int targetWidth, int targetHeight) {
        // The helper's array holds the framebuffer id first and the texture id second.
        int[] framebufferObject = TextureUtils.createFramebuffer(targetWidth,
                targetHeight, false);
        framebufferIds[0] = framebufferObject[0];
        textureIds[0] = framebufferObject[1];
        allocated = true;
        this.width = targetWidth;
        this.height = targetHeight;
        this.cache = cache;
    }
    public void recycle() {
        if(cache != null) {
            cache.recycle(this);
        }
    }
    public void free() {
        if(!allocated) {
            return;
        }
        allocated = false;
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER,
                framebufferIds[0]);
        // The texture is detached from the bound framebuffer before both are deleted. The
        // allocated flag makes repeat calls return early, and clearing cache turns later recycle()
        // calls into no-ops.
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, 0, 0);
        GLES20.glDeleteTextures(textureIds.length, textureIds, 0);
        GLES20.glDeleteFramebuffers(framebufferIds.length, framebufferIds, 0);
        cache = null;

    }

    public int getWidth() {
        return width;
    }
    public int getHeight() {
        return height;
    }
    public int getTextureId() {
        return textureIds[0];
    }
    public int getFramebufferId() {
        return framebufferIds[0];
    }

    boolean matches(int width, int height) {
        // A freed or never-allocated target never matches, so the pool only reuses live targets.
        return allocated && this.width == width && this.height == height;
    }

    /**
     * Four bytes per pixel: 1080x1920 gives 8,294,400 bytes.
     */
    public int getByteSize() {
        return width * height * 4;
    }
}
