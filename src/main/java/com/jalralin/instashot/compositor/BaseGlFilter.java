/*
 * Base for the compositor's GL passes. It stores the output size and the projection and texture
 * matrices that callers copy in. init() builds a full-screen quad plus normal and vertically
 * flipped texture-coordinate buffers for subclasses to draw with. Its draw() draws nothing and
 * returns false, and destroy() releases nothing, so a subclass supplies the actual pass. init()
 * has to run before a subclass draws, because the buffers stay null until then.
 */
package com.jalralin.instashot.compositor;

import android.content.Context;
import android.opengl.Matrix;

import com.jalralin.baseutils.AppConfig;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;

import jp.co.cyberagent.android.gpuimage.GPUImageRotation;
import jp.co.cyberagent.android.gpuimage.util.TextureCoordinates;

public class BaseGlFilter implements GlRenderer {
    /**
     * Four clip-space corners in triangle-strip order, x and y per vertex, covering the whole
     * viewport.
     */
    private static final float CUBE_VERTICES[] = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f,  1.0f,
            1.0f,  1.0f,
    };
    private final String tag = getClass().getSimpleName();

    private final LinkedList<Runnable> runOnDraw = new LinkedList<>();
    /**
     * Package-private flag that a subclass sets after its setup, so repeat init calls can return
     * early.
     */
    boolean initialized;
    protected int width, height;

    FloatBuffer vertexBuffer;
    FloatBuffer textureBuffer;
    FloatBuffer flippedTextureBuffer;
    protected Context context = AppConfig.getInstance().getContext();
    float[] projectionMatrix;
    float[] textureMatrix;
    /**
     * Both matrices start as identity, so a filter whose setters are never called draws
     * untransformed.
     */
    BaseGlFilter() {
        projectionMatrix = new float[16];
        Matrix.setIdentityM(projectionMatrix, 0);
        textureMatrix = new float[16];
        Matrix.setIdentityM(textureMatrix, 0);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        this.width = width;
        this.height = height;
    }
    @Override
    public void setProjectionMatrix(float[] matrix) {
        // Copies into the existing 16-float array rather than keeping the caller's reference; a
        // source shorter than 16 floats makes arraycopy throw.
        System.arraycopy(matrix, 0, projectionMatrix, 0, projectionMatrix.length);
    }

    @Override
    public void setTextureMatrix(float[] matrix) {
        System.arraycopy(matrix, 0, textureMatrix, 0, textureMatrix.length);
    }

    public void init() {
        vertexBuffer = ByteBuffer.allocateDirect(CUBE_VERTICES.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(CUBE_VERTICES).position(0);

        textureBuffer = ByteBuffer.allocateDirect(TextureCoordinates.DEFAULT_COORDINATES.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        textureBuffer.clear();
        textureBuffer.put(TextureCoordinates.getCoordinates(
                GPUImageRotation.NORMAL, false, false)).position(0);

        // vertically flipped texture coordinates
        flippedTextureBuffer = ByteBuffer.allocateDirect(TextureCoordinates.DEFAULT_COORDINATES.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        flippedTextureBuffer.clear();
        flippedTextureBuffer.put(TextureCoordinates.getCoordinates(
                GPUImageRotation.NORMAL, false, true)).position(0);
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public boolean draw(int textureId, int framebufferId) {
        return false;
    }

    @Override
    public void destroy() {
    }

    public void onInputSizeChanged(int width, int height) {

    }
}
