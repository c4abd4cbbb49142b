/*
 * Callback receiving the viewport and its new content width and height.
 */
package com.jalralin.instashot.common;

public interface RenderLayoutListener {
    void onRenderLayoutChange(RenderViewport renderViewport, int width, int height);
}
