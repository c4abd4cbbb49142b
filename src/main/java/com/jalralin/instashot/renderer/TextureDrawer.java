package com.jalralin.instashot.renderer;

import android.opengl.GLES20;

/**
 * Draws a finished 2D texture onto the bound surface, filling a viewport of the set size.
 */
public class TextureDrawer extends TextureQuadRenderer {
    private static final float[] TEXTURE_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    private int width;
    private int height;

    public TextureDrawer() {
    }

    public void init() {
        loadQuadProgram(PLAIN_VERTEX_SHADER, PLAIN_FRAGMENT_SHADER, TEXTURE_COORDS);
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void drawTexture(int textureId) {
        GLES20.glViewport(0, 0, width, height);
        GLES20.glUseProgram(programId);
        drawQuad(textureId);
    }
}
