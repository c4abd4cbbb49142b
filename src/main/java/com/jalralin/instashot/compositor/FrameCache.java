/*
 * Hands out render targets of a given size and takes them back for reuse.
 */
package com.jalralin.instashot.compositor;

public interface FrameCache {
    RenderTarget obtain(int width, int height);
    void recycle(RenderTarget buffer);
}
