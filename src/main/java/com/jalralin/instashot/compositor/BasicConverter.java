package com.jalralin.instashot.compositor;

import android.opengl.GLES20;

/**
 * Copies a 2D texture into the target through the projection and texture matrices. A viewport set
 * by setViewport limits where the copy lands; without one it fills the output.
 */
public class BasicConverter extends AbsTextureConverter {
    private boolean hasViewport;
    private int viewportX;
    private int viewportY;
    private int viewportWidth;
    private int viewportHeight;

    public BasicConverter() {
    }

    /**
     * frameWidth and frameHeight are the size of the frame the viewport belongs to; x, y,
     * viewportWidth and viewportHeight place the drawn quad in it.
     */
    public void setViewport(int frameWidth, int frameHeight, int x, int y, int viewportWidth,
                            int viewportHeight) {
        this.hasViewport = frameWidth > 0 && frameHeight > 0;
        this.viewportX = x;
        this.viewportY = y;
        this.viewportWidth = viewportWidth;
        this.viewportHeight = viewportHeight;
    }

    @Override
    protected void drawToFramebuffer(int textureId, int fbo) {
        if (hasViewport) {
            drawTexture(textureId, fbo, viewportX, viewportY, viewportWidth, viewportHeight);
        } else {
            super.drawToFramebuffer(textureId, fbo);
        }
    }

    @Override
    String getVertexShader() {
        return "uniform mat4 uMVPMatrix;\n" +
                "uniform mat4 uSTMatrix;\n" +
                "attribute vec4 aPosition;\n" +
                "attribute vec4 aTextureCoord;\n" +
                "varying vec2 vTextureCoord;\n" +
                "void main() {\n" +
                " gl_Position = uMVPMatrix * aPosition;\n" +
                " vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n" +
                "}\n";
    }

    @Override
    String getFragmentShader() {
        return "precision mediump float;\n" +
                "varying vec2 vTextureCoord;\n" +
                "uniform sampler2D sTexture;\n" +
                "void main() {\n" +
                " gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
                "}\n";
    }

    @Override
    int getTextureTarget() {
        return GLES20.GL_TEXTURE_2D;
    }
}
