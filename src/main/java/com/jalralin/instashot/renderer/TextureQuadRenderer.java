/*
 * Compiles a shader pair into one program, finds its aPosition, aTextureCoord and sTexture slots,
 * and keeps direct float buffers for a fixed full-viewport quad and the texture coordinates the
 * subclass passes in. A subclass calls loadQuadProgram once while a GL context is current, then
 * for each draw selects programId with glUseProgram and calls drawQuad, which leaves no texture
 * bound and none of its attribute arrays enabled.
 */
package com.jalralin.instashot.renderer;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.GPUImageGlUtils;

/**
 * A GL program that draws a 2D texture on a full quad through aPosition, aTextureCoord and
 * sTexture. The plain shaders draw the texture as it is.
 */
public abstract class TextureQuadRenderer {
    protected static final String PLAIN_VERTEX_SHADER = "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            " gl_Position = aPosition;\n" +
            " vTextureCoord = aTextureCoord.xy;\n" +
            "}\n";
    protected static final String PLAIN_FRAGMENT_SHADER = "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D sTexture;\n" +
            "void main() {\n" +
            " gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";
    /**
     * Clip-space corners in triangle-strip order (bottom-left, bottom-right, top-left, top-right);
     * a subclass's texture coordinates pair with them point by point, so a flip is made by
     * changing only those.
     */
    private static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};

    protected int programId;
    private int positionLocation;
    private int textureCoordLocation;
    private int textureLocation;
    private FloatBuffer vertexBuffer;
    private FloatBuffer textureBuffer;

    protected void loadQuadProgram(String vertexShader, String fragmentShader, float[] textureCoords) {
        programId = GPUImageGlUtils.loadProgram(vertexShader, fragmentShader);
        positionLocation = GLES20.glGetAttribLocation(programId, "aPosition");
        textureCoordLocation = GLES20.glGetAttribLocation(programId, "aTextureCoord");
        textureLocation = GLES20.glGetUniformLocation(programId, "sTexture");
        vertexBuffer = createBuffer(VERTICES);
        textureBuffer = createBuffer(textureCoords);
    }

    public void destroy() {
        GLES20.glDeleteProgram(programId);
    }

    private static FloatBuffer createBuffer(float[] values) {
        // GL reads this memory directly, so the buffer must be direct and in the device's byte
        // order; four bytes per float.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    protected void drawQuad(int textureId) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // The sampler is pointed at unit 0, the unit the texture was bound to just above.
        GLES20.glUniform1i(textureLocation, 0);
        // Reset before each use so GL reads from the first value, whatever position an earlier
        // read left.
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionLocation);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(textureCoordLocation, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(textureCoordLocation);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Turned off after the draw so a later program does not pick up these attribute slots.
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(textureCoordLocation);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }
}
