package com.jalralin.instashot.compositor;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

/**
 * Copies the external (OES) texture of a SurfaceTexture into a 2D target. The texture matrix is
 * the SurfaceTexture's; the transform matrix is applied to the texture coordinates before it.
 */
public class MaskConverter extends AbsTextureConverter {
    private final float[] transformMatrix = new float[16];
    private int transformMatrixLocation;

    public MaskConverter() {
        Matrix.setIdentityM(transformMatrix, 0);
    }

    @Override
    protected void initProgram() {
        super.initProgram();
        transformMatrixLocation = GLES20.glGetUniformLocation(programId, "uTransformMatrix");
    }

    public void setTransformMatrix(float[] matrix) {
        System.arraycopy(matrix, 0, transformMatrix, 0, transformMatrix.length);
    }

    public void setSize(int width, int height) {
        onOutputSizeChanged(width, height);
    }

    /**
     * Draws textureId into the framebuffer fbo.
     */
    public void convert(int textureId, int fbo) {
        draw(textureId, fbo);
    }

    public void release() {
        destroy();
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        GLES20.glUniformMatrix4fv(transformMatrixLocation, 1, false, transformMatrix, 0);
    }

    @Override
    protected void onFrameSizeChanged(int width, int height) {
        onSizeChanged(width, height);
    }

    /**
     * Called after each draw with the output size, while the drawn frame is still bound.
     */
    public void onSizeChanged(int width, int height) {
    }

    @Override
    String getVertexShader() {
        return "uniform mat4 uMVPMatrix;\n" +
                "uniform mat4 uSTMatrix;\n" +
                "uniform mat4 uTransformMatrix;\n" +
                "attribute vec4 aPosition;\n" +
                "attribute vec4 aTextureCoord;\n" +
                "varying vec2 vTextureCoord;\n" +
                "void main() {\n" +
                " gl_Position = uMVPMatrix * aPosition;\n" +
                " vTextureCoord = (uSTMatrix * uTransformMatrix * aTextureCoord).xy;\n" +
                "}\n";
    }

    @Override
    String getFragmentShader() {
        return "#extension GL_OES_EGL_image_external : require\n" +
                "precision mediump float;\n" +
                "varying vec2 vTextureCoord;\n" +
                "uniform samplerExternalOES sTexture;\n" +
                "void main() {\n" +
                " gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
                "}\n";
    }

    @Override
    int getTextureTarget() {
        return GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
    }
}
