/*
 * Contract for a GL pass: callers set matrices and output size, then draw, whose result reports
 * whether anything was drawn.
 */
package com.jalralin.instashot.compositor;

public interface GlRenderer {
    void setProjectionMatrix(float[] matrix);
    void setTextureMatrix(float[] matrix);
    void onOutputSizeChanged(int width, int height);
    boolean draw(int textureId, int framebufferId);
    void destroy();
    int getWidth();
    int getHeight();
}
