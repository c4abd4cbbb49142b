/*
 * Wraps one GLES2 program drawn as a four-vertex triangle strip. ifNeedInit links the program and
 * reads the standard attribute and uniform locations, which subclasses extend in onInit; onDraw
 * then binds the output framebuffer and the program, runs queued uniform updates, sends the MVP
 * matrix, feeds quad and texture coordinates and calls onDrawArraysPre right before drawing. The
 * setter queue is synchronised, so setters may be called away from the GL thread while only onDraw
 * issues their GL calls. destroy deletes the program and lets the next ifNeedInit build it again.
 */
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.FloatBuffer;
import java.util.LinkedList;

/**
 * Base filter of the fork: one shader program drawn over a full-screen quad. Unlike the public
 * GPUImage filter it takes an MVP matrix (uniform uMVPMatrix) and draws into a chosen output
 * framebuffer. Uniform setters queue their GL call until the next draw.
 */
public class GPUImageFilter {
    /**
     * Pass-through vertex shader with the MVP matrix.
     */
    public static final String NO_FILTER_VERTEX_SHADER = "uniform mat4 uMVPMatrix;\n" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            " \n" +
            "varying vec2 textureCoordinate;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = uMVPMatrix * position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";

    /**
     * Guarded by synchronising on the list itself; drained first-in, first-out inside onDraw.
     */
    private final LinkedList<Runnable> runOnDraw = new LinkedList<>();
    private final String vertexShader;
    private final String fragmentShader;
    protected int glProgId;
    protected int glAttribPosition;
    protected int glUniformTexture;
    protected int glAttribTextureCoordinate;
    /**
     * A shader without uMVPMatrix gets -1 here, and GL ignores uniform calls made at location -1.
     */
    protected int glUniformMvpMatrix;
    protected int outputWidth;
    protected int outputHeight;
    /**
     * Defaults to 0, the GL default framebuffer, until a caller sets another.
     */
    protected int outputFrameBuffer;
    private final float[] mvpMatrix = new float[16];
    private boolean isInitialized;

    public GPUImageFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
        // Identity until setMvpMatrix is called, so the quad is drawn untransformed by default.
        Matrix.setIdentityM(mvpMatrix, 0);
    }

    private void init() {
        onInit();
        isInitialized = true;
        // Called after the flag is set, as a hook for subclasses once the program and locations
        // exist.
        onInitialized();
    }

    /**
     * Builds the program on the first call; later calls do nothing until destroy.
     */
    public void ifNeedInit() {
        if (!isInitialized) {
            init();
        }
    }

    public void onInit() {
        glProgId = GPUImageGlUtils.loadProgram(vertexShader, fragmentShader);
        glAttribPosition = GLES20.glGetAttribLocation(glProgId, "position");
        glUniformTexture = GLES20.glGetUniformLocation(glProgId, "inputImageTexture");
        glAttribTextureCoordinate = GLES20.glGetAttribLocation(glProgId, "inputTextureCoordinate");
        glUniformMvpMatrix = GLES20.glGetUniformLocation(glProgId, "uMVPMatrix");
    }

    public void onInitialized() {
    }

    public void destroy() {
        // Clearing the flag first lets the next ifNeedInit rebuild the program; subclass cleanup
        // in onDestroy runs after the program is deleted.
        isInitialized = false;
        GLES20.glDeleteProgram(glProgId);
        onDestroy();
    }

    public void onDestroy() {
    }

    public void onOutputSizeChanged(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    /**
     * Copies the 16 values, so the caller may reuse its array.
     */
    public void setMvpMatrix(float[] matrix) {
        // An array shorter than 16 entries makes arraycopy throw.
        System.arraycopy(matrix, 0, mvpMatrix, 0, mvpMatrix.length);
    }

    public void setOutputFrameBuffer(int frameBuffer) {
        outputFrameBuffer = frameBuffer;
    }

    /**
     * Draws textureId through the program into the output framebuffer. Nothing is drawn before
     * the filter is initialised.
     */
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, outputFrameBuffer);
        GLES20.glUseProgram(glProgId);
        // Queued tasks run after glUseProgram so their glUniform calls target this program; they
        // are drained even when the init check below then returns.
        runPendingOnDrawTasks();
        if (!isInitialized) {
            return;
        }
        GLES20.glUniformMatrix4fv(glUniformMvpMatrix, 1, false, mvpMatrix, 0);
        cubeBuffer.position(0);
        // Two floats per vertex, tightly packed; position(0) rewinds a buffer another filter may
        // have read.
        GLES20.glVertexAttribPointer(glAttribPosition, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(glAttribPosition);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(glAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0,
                textureBuffer);
        GLES20.glEnableVertexAttribArray(glAttribTextureCoordinate);
        // With NO_TEXTURE nothing is bound here, and the sampler reads whatever texture unit 0
        // already holds.
        if (textureId != GPUImageGlUtils.NO_TEXTURE) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(glUniformTexture, 0);
        }
        onDrawArraysPre();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(glAttribPosition);
        GLES20.glDisableVertexAttribArray(glAttribTextureCoordinate);
        // Unbinding leaves no texture on the active unit for later GL code.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     * Subclasses bind extra textures here, right before the draw call.
     */
    protected void onDrawArraysPre() {
    }

    protected void runPendingOnDrawTasks() {
        synchronized (runOnDraw) {
            while (!runOnDraw.isEmpty()) {
                runOnDraw.removeFirst().run();
            }
        }
    }

    public int getProgram() {
        return glProgId;
    }

    protected void setInteger(final int location, final int intValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform1i(location, intValue);
            }
        });
    }

    protected void setFloat(final int location, final float floatValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform1f(location, floatValue);
            }
        });
    }

    protected void setFloatVec2(final int location, final float[] arrayValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // FloatBuffer.wrap shares the array, so the values sent are those in the array
                // when the task runs, not when it was queued.
                GLES20.glUniform2fv(location, 1, FloatBuffer.wrap(arrayValue));
            }
        });
    }

    protected void runOnDraw(Runnable runnable) {
        synchronized (runOnDraw) {
            runOnDraw.addLast(runnable);
        }
    }
}
