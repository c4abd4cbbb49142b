/*
 * Draws a two-image transition as one full-screen quad into a given framebuffer, using a fragment
 * shader chosen by each subclass. The constructor compiles the shared vertex shader with
 * getFragmentShader() and caches attribute and uniform locations. It also fills the vertex and
 * texture-coordinate buffers, so it needs a current GL context. Callers then set output size,
 * texture ids, progress and timing values. drawFrame first drains work queued through runOnDraw,
 * then binds the two inputs to texture units 3 and 4, uploads uniforms and lets subclasses add
 * theirs through applyUniforms. destroy deletes the program and clears initialized, after which
 * drawFrame does nothing.
 */
package jp.co.cyberagent.android.gpuimage.transition;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLES20;

import com.jalralin.baseutils.utils.GlMatrixUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;

import jp.co.cyberagent.android.gpuimage.GPUImageGlUtils;
import jp.co.cyberagent.android.gpuimage.GPUImageRotation;
import jp.co.cyberagent.android.gpuimage.util.TextureCoordinates;

public abstract class GPUImageTransitionFilter {
    /**
     * Four vertices of (x, y, z, w) span clip space from -1 to 1, ordered bottom-left,
     * bottom-right, top-left, top-right, so a four-vertex triangle strip draws two triangles.
     */
    private static final float[] quadVertices = {-1.0f, -1.0f, 0.0f, 1.0f, 1.0f, -1.0f, 0.0f, 1.0f, -1.0f, 1.0f, 0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 1.0f};
    private Bitmap firstBitmap;
    private Bitmap secondBitmap;
    /**
     * Set by setOutputSize; drawFrame uses them as the viewport, so they stay 0 until that call.
     */
    protected int width;
    protected int height;
    /**
     * Null until setOutputSize; applyUniforms reads it whenever the shader declares inputSize.
     */
    protected PointF size;
    private float aspectRatio;
    private float startValue;
    private float durationValue;
    protected float[] mvpMatrix = new float[16];
    /**
     * -1 marks a slot with no texture; drawFrame skips binding such a slot.
     */
    private int texture1 = -1;
    private int texture2 = -1;
    private float progress = 0.0f;
    private boolean lowDevice = false;
    /**
     * Filled by runOnDraw from any thread and drained at the start of drawFrame, guarded by its
     * own monitor.
     */
    private final LinkedList<Runnable> pendingTasks = new LinkedList<>();
    protected int programId;
    protected int positionHandle;
    private int mvpMatrixHandle;
    protected int texCoordHandle;
    protected int texture1Handle;
    protected int texture2Handle;
    protected int progressHandle;
    private int ratioHandle;
    private int durationHandle;
    private int startHandle;
    private int lowDeviceHandle;
    private int inputSizeHandle;
    private FloatBuffer vertexBuffer;
    protected FloatBuffer texCoordBuffer;
    protected FloatBuffer flippedTexCoordBuffer;
    protected boolean initialized;

    /**
     * Called from the base constructor before any subclass field initializer or constructor body
     * runs, so implementations must not read instance fields.
     */
    abstract String getFragmentShader();

    public GPUImageTransitionFilter() {
        GPUImageGlUtils.checkGlError("loadProgram2");
        // Both varyings take inputTextureCoordinate, so the two input textures are sampled at the
        // same coordinates; positions are multiplied by uMVPMatrix.
        String vertexShader = "uniform mat4 uMVPMatrix;\nattribute vec4 position;\nattribute vec2 inputTextureCoordinate;\nattribute vec2 inputTextureCoordinate2;\n \n varying highp vec2 textureCoordinate;\n varying highp vec2 textureCoordinate2;\n \n void main()\n {\n     gl_Position = uMVPMatrix*position;\n     textureCoordinate = inputTextureCoordinate.xy;\n     textureCoordinate2 = inputTextureCoordinate.xy;\n }\n";
        this.programId = GPUImageGlUtils.loadProgram(vertexShader, getFragmentShader());
        GPUImageGlUtils.checkGlError("loadProgram");
        // A location of -1 means the linked program does not use that name; applyUniforms checks
        // optional uniforms for this.
        this.positionHandle = GLES20.glGetAttribLocation(this.programId, "position");
        this.mvpMatrixHandle = GLES20.glGetUniformLocation(this.programId, "uMVPMatrix");
        this.texCoordHandle = GLES20.glGetAttribLocation(this.programId, "inputTextureCoordinate");
        GPUImageGlUtils.checkGlError("glGetAttribLocation");
        this.texture1Handle = GLES20.glGetUniformLocation(this.programId, "inputImageTexture");
        this.texture2Handle = GLES20.glGetUniformLocation(this.programId, "inputImageTexture2");
        this.progressHandle = GLES20.glGetUniformLocation(this.programId, "progress");
        this.ratioHandle = GLES20.glGetUniformLocation(this.programId, "ratio");
        this.durationHandle = GLES20.glGetUniformLocation(this.programId, "duration");
        this.startHandle = GLES20.glGetUniformLocation(this.programId, "start");
        this.lowDeviceHandle = GLES20.glGetUniformLocation(this.programId, "lowDevice");
        this.inputSizeHandle = GLES20.glGetUniformLocation(this.programId, "inputSize");
        // Direct buffers in native byte order, 4 bytes per float, as glVertexAttribPointer reads
        // them. Each put is followed by position(0) so reads start at the first element.
        this.vertexBuffer = ByteBuffer.allocateDirect(quadVertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) this.vertexBuffer.put(quadVertices)).position(0);
        // drawFrame feeds only texCoordBuffer, built with the last flag true, to
        // inputTextureCoordinate; flippedTexCoordBuffer holds the same rotation with that flag
        // false.
        this.texCoordBuffer = ByteBuffer.allocateDirect(TextureCoordinates.DEFAULT_COORDINATES.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) this.texCoordBuffer).clear();
        ((Buffer) this.texCoordBuffer.put(TextureCoordinates.getCoordinates(GPUImageRotation.NORMAL, false, true))).position(0);
        this.flippedTexCoordBuffer = ByteBuffer.allocateDirect(TextureCoordinates.DEFAULT_COORDINATES.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) this.flippedTexCoordBuffer).clear();
        ((Buffer) this.flippedTexCoordBuffer.put(TextureCoordinates.getCoordinates(GPUImageRotation.NORMAL, false, false))).position(0);
        this.initialized = true;
        // Identity by default, so the quad fills the viewport unchanged until setMvpMatrix
        // supplies another matrix.
        setMvpMatrix(GlMatrixUtils.identityMatrix);
    }

    protected void runOnDraw(Runnable runnable) {
        // Synchronized so callers on other threads can queue while drawFrame drains.
        synchronized (this.pendingTasks) {
            this.pendingTasks.addLast(runnable);
        }
    }

    protected void runPendingTasks() {
        synchronized (this.pendingTasks) {
            // The emptiness check runs on every pass and the lock is reentrant. So a task that
            // queues another task sees it run in this same drain, in FIFO order.
            while (!this.pendingTasks.isEmpty()) {
                this.pendingTasks.removeFirst().run();
            }
        }
    }

    public void setMvpMatrix(float[] matrix) {
        // Keeps the caller's array reference, so later edits to that array change what the next
        // frame draws.
        this.mvpMatrix = matrix;
    }

    public void setTextureIds(int textureId1, int textureId2) {
        // An id is taken only when no bitmap backs that slot and the id is not -1; passing -1
        // keeps the earlier texture.
        if (this.firstBitmap == null && textureId1 != -1) {
            this.texture1 = textureId1;
        }
        if (this.secondBitmap == null && textureId2 != -1) {
            this.texture2 = textureId2;
        }
    }

    public void destroy() {
        GPUImageGlUtils.checkGlError("glDrawArrays");
        int program = this.programId;
        // The guard plus the reset to -1 make a second destroy skip glDeleteProgram.
        if (program >= 0) {
            GLES20.glDeleteProgram(program);
            this.programId = -1;
        }
        GPUImageGlUtils.checkGlError("glDrawArrays");
        // Textures are deleted only for slots backed by a bitmap; ids passed in through
        // setTextureIds stay owned by the caller.
        if (this.firstBitmap != null) {
            GPUImageGlUtils.deleteTexture(this.texture1);
        }
        if (this.secondBitmap != null) {
            GPUImageGlUtils.deleteTexture(this.texture2);
        }
        this.initialized = false;
    }

    public void drawFrame(int fboId, boolean isInOes) {
        if (!this.initialized) {
            return;
        }
        // Queued tasks run first so GL work such as texture uploads is done before this frame
        // binds and samples.
        runPendingTasks();
        GPUImageGlUtils.checkGlError("mProgressHandle");
        // 36160 is GL_FRAMEBUFFER; drawing goes to fboId, where 0 means the default framebuffer.
        GLES20.glBindFramebuffer(36160, fboId);
        GPUImageGlUtils.checkGlError("mProgressHandle");
        // The viewport comes from setOutputSize. Clearing to opaque black (16384 is
        // GL_COLOR_BUFFER_BIT) removes whatever the previous frame left.
        GLES20.glViewport(0, 0, this.width, this.height);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(16384);
        GPUImageGlUtils.checkGlError("mProgressHandle");
        System.currentTimeMillis();
        GPUImageGlUtils.checkGlError("mProgressHandle");
        // 3042 is GL_BLEND; it is turned on only when isInOes is true and turned off again after
        // the draw.
        if (isInOes) {
            // Premultiplied-alpha blending: ONE, ONE_MINUS_SRC_ALPHA
            GLES20.glEnable(3042);
            GLES20.glBlendFunc(1, 771);
        }
        // The program must be in use before the glUniform calls below, since uniform calls apply
        // to the current program.
        GLES20.glUseProgram(this.programId);
        System.currentTimeMillis();
        GPUImageGlUtils.checkGlError("glUseProgram");
        GPUImageGlUtils.checkGlError("mProgressHandle");
        GLES20.glUniformMatrix4fv(this.mvpMatrixHandle, 1, false, this.mvpMatrix, 0);
        ((Buffer) this.vertexBuffer).position(0);
        // Each vertex reads 4 floats (5126 is GL_FLOAT) with stride 0, matching the packed
        // quadVertices layout; texture coordinates below read 2 floats each.
        GLES20.glVertexAttribPointer(this.positionHandle, 4, 5126, false, 0, (Buffer) this.vertexBuffer);
        GLES20.glEnableVertexAttribArray(this.positionHandle);
        GPUImageGlUtils.checkGlError("glEnableVertexAttribArray");
        ((Buffer) this.texCoordBuffer).position(0);
        GLES20.glVertexAttribPointer(this.texCoordHandle, 2, 5126, false, 0, (Buffer) this.texCoordBuffer);
        GLES20.glEnableVertexAttribArray(this.texCoordHandle);
        GPUImageGlUtils.checkGlError("glEnableVertexAttribArray");
        int firstTexture = this.texture1;
        if (firstTexture != -1) {
            // 33987 is GL_TEXTURE3 and 33988 is GL_TEXTURE4. The samplers get unit numbers 3 and
            // 4, leaving unit 5 to subclasses that bind a noise texture.
            GLES20.glActiveTexture(33987);
            GLES20.glBindTexture(3553, firstTexture);
            GLES20.glUniform1i(this.texture1Handle, 3);
            GPUImageGlUtils.checkGlError("mTexture1Handle");
        }
        int secondTexture = this.texture2;
        if (secondTexture != -1) {
            GLES20.glActiveTexture(33988);
            GLES20.glBindTexture(3553, secondTexture);
            GLES20.glUniform1i(this.texture2Handle, 4);
            GPUImageGlUtils.checkGlError("mTexture2Handle");
        }
        // Sent every frame, so the shader always sees the latest setProgress value.
        GLES20.glUniform1f(this.progressHandle, this.progress);
        GPUImageGlUtils.checkGlError("mProgressHandle");
        // Subclass uniforms go after the base ones and before the draw, while the program is still
        // bound.
        applyUniforms();
        // 5 is GL_TRIANGLE_STRIP: four vertices give the two triangles of the quad.
        GLES20.glDrawArrays(5, 0, 4);
        GPUImageGlUtils.checkGlError("glDrawArrays");
        GLES20.glDisableVertexAttribArray(this.positionHandle);
        GLES20.glDisableVertexAttribArray(this.texCoordHandle);
        // Unbinds GL_TEXTURE_2D (3553) only on the texture unit made active last.
        GLES20.glBindTexture(3553, 0);
        GPUImageGlUtils.checkGlError("glDrawArrays");
        if (isInOes) {
            GLES20.glDisable(3042);
        }
        // Restores framebuffer 0 as the bound target for whatever draws next.
        GLES20.glBindFramebuffer(36160, 0);
    }

    // Uniforms are optional; a handle below zero means the shader does not declare it
    protected void applyUniforms() {
        int ratioHandle = this.ratioHandle;
        if (ratioHandle >= 0) {
            // width / height from setOutputSize; for example, 1920 x 1080 gives about 1.778.
            GLES20.glUniform1f(ratioHandle, this.aspectRatio);
        }
        int durationHandle = this.durationHandle;
        if (durationHandle >= 0) {
            GLES20.glUniform1f(durationHandle, this.durationValue);
        }
        int startHandle = this.startHandle;
        if (startHandle >= 0) {
            GLES20.glUniform1f(startHandle, this.startValue);
        }
        int lowDeviceHandle = this.lowDeviceHandle;
        if (lowDeviceHandle >= 0) {
            // The boolean goes to an int uniform as 1 or 0.
            GLES20.glUniform1i(lowDeviceHandle, this.lowDevice ? 1 : 0);
        }
        int inputSizeHandle = this.inputSizeHandle;
        if (inputSizeHandle >= 0) {
            // size is null until setOutputSize, so that call must come before the first drawFrame
            // whenever the shader declares inputSize.
            GLES20.glUniform2f(inputSizeHandle, this.size.x, this.size.y);
        }
    }

    public void setOutputSize(int outputWidth, int outputHeight) {
        this.height = outputHeight;
        this.width = outputWidth;
        // Float division: 1080 x 1920 gives 0.5625. A height of 0 gives Infinity, or NaN when
        // width is also 0.
        this.aspectRatio = (this.width * 1.0f) / this.height;
        this.size = new PointF(outputWidth, outputHeight);
    }

    public void setStartValue(float startValue) {
        // Stored only; applyUniforms sends it when the shader declares start.
        this.startValue = startValue;
    }

    public void setDurationValue(float durationValue) {
        // Stored only; applyUniforms sends it when the shader declares duration.
        this.durationValue = durationValue;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setLowDevice(boolean lowDevice) {
        // Stored only; applyUniforms sends it when the shader declares lowDevice.
        this.lowDevice = lowDevice;
    }
}
