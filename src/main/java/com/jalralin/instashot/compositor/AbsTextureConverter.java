/*
 * Base for single-pass GPU converters that draw one input texture as a full-screen quad into a
 * framebuffer. init compiles and links the subclass's vertex and fragment shaders once and looks
 * up four shader variables by name. drawTexture binds the target framebuffer, clears it to opaque
 * black, feeds in the shared vertex and texture-coordinate buffers and both matrices, and draws a
 * four-vertex triangle strip. Subclasses supply the shader sources and texture target, and can set
 * extra uniforms in onPreDraw.
 */
package com.jalralin.instashot.compositor;

import android.opengl.GLES20;
import android.util.Log;

abstract class AbsTextureConverter extends BaseGlFilter {
    /**
     * Linked program handle, or 0 if compiling or linking failed. It is protected so subclasses
     * can look up their own uniforms after init.
     */
    protected int programId;
    /**
     * Locations of the four variables that every subclass's shaders must declare with these exact
     * names. A name missing from the shader yields -1.
     */
    private int aPositionLocation;
    private int uMVPMatrixLocation;
    private int aTextureCoordLocation;
    private int uSTMatrixLocation;

    /**
     * The corner order bottom-left, bottom-right, top-left, top-right is what GL_TRIANGLE_STRIP
     * needs to cover the quad with two triangles.
     */
    public static final float[] VERTEX_COORDS = new float[]{
            -1.0f, -1.0f,   // 0 bottom left
            1.0f, -1.0f,   // 1 bottom right
            -1.0f, 1.0f,   // 2 top left
            1.0f, 1.0f    // 3 top right
    };

    /**
     * super.init runs first. The initialized check then stops a second init call from building
     * another program.
     */
    @Override
    public void init() {
        super.init();
        if (initialized) {
            return;
        }
        initProgram();
        initialized = true;
    }


    abstract String getVertexShader();

    abstract String getFragmentShader();

    abstract int getTextureTarget();

    protected void initProgram() {
        programId = createProgram(getVertexShader(), getFragmentShader());
        aPositionLocation = GLES20.glGetAttribLocation(programId, "aPosition");
        uMVPMatrixLocation = GLES20.glGetUniformLocation(programId, "uMVPMatrix");
        aTextureCoordLocation = GLES20.glGetAttribLocation(programId, "aTextureCoord");
        uSTMatrixLocation = GLES20.glGetUniformLocation(programId, "uSTMatrix");
    }

    /**
     * Returns 0 on any failure: a bad vertex shader, a bad fragment shader (the vertex shader is
     * then deleted), or a failed link. Shaders are deleted right after linking; GL keeps an
     * attached shader alive until its program is deleted, so the program still works.
     */
    private int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader    = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        if (vertexShader == 0) {
            return 0;
        }
        int pixelShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (pixelShader == 0) {
            GLES20.glDeleteShader(vertexShader);
            return 0;
        }

        int program = GLES20.glCreateProgram();
        checkGlError("glCreateProgram");
        if (program == 0) {
            Log.e("AbsTextureConverter", "Could not create program");
        }
        GLES20.glAttachShader(program, vertexShader);
        checkGlError("glAttachShader");
        GLES20.glAttachShader(program, pixelShader);
        checkGlError("glAttachShader");
        GLES20.glLinkProgram(program);
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(pixelShader);
        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        if (linkStatus[0] != GLES20.GL_TRUE) {
            Log.e("AbsTextureConverter", "Could not link program: ");
            Log.e("AbsTextureConverter", GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            program = 0;
        }
        return program;
    }

    /**
     * Compiles one shader and returns its handle. When compilation fails, it logs the info log,
     * deletes the shader and returns 0.
     */
    private int loadShader(int shaderType, String source) {
        int shader = GLES20.glCreateShader(shaderType);
        checkGlError("glCreateShader type=" + shaderType);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            Log.e("AbsTextureConverter", "Could not compile shader " + shaderType + ":");
            Log.e("AbsTextureConverter", " " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            shader = 0;
        }
        return shader;
    }

    /**
     * GL can hold several error flags at once, and each glGetError call returns and clears one.
     * The loop keeps calling until GL_NO_ERROR, so all of them are logged.
     */
    void checkGlError(String op) {
        int error;
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e("AbsTextureConverter", op + ": glError " + error);
        }
    }

    /**
     * Always reports success, so RenderChain.render treats every converter as having produced a
     * frame.
     */
    @Override
    public boolean draw(int textureId, int fbo) {
        drawToFramebuffer(textureId, fbo);
        return true;
    }

    protected void drawToFramebuffer(int textureId, int fbo) {
        drawTexture(textureId, fbo, 0, 0, this.width, this.height);
    }

    /**
     * The width and height parameters shadow the fields and only set the viewport.
     * onFrameSizeChanged still receives the field values.
     */
    void drawTexture(int textureId, int fbo, int x, int y, int width, int height) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo);

        // glClear ignores the viewport, so the whole framebuffer becomes opaque black, including
        // any area outside the drawn rectangle.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glViewport(x, y, width, height);

        GLES20.glUseProgram(programId);

        // select texture unit 0
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // bind texture to unit 0
        GLES20.glBindTexture(getTextureTarget(), textureId);

        // Enable the "aPosition" vertex attribute.
        vertexBuffer.position(0);
        // Both attributes are two tightly packed floats per vertex (stride 0). Positions come from
        // vertexBuffer, and texture coordinates come from flippedTextureBuffer.
        GLES20.glVertexAttribPointer(aPositionLocation, 2, GLES20.GL_FLOAT,
                false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(aPositionLocation);

        GLES20.glVertexAttribPointer(aTextureCoordLocation, 2, GLES20.GL_FLOAT,
                false, 0, flippedTextureBuffer);
        GLES20.glEnableVertexAttribArray(aTextureCoordLocation);

        // Load the model-view-projection matrix into the shader.
        GLES20.glUniformMatrix4fv(uMVPMatrixLocation, 1, false, projectionMatrix, 0);
        GLES20.glUniformMatrix4fv(uSTMatrixLocation, 1, false, textureMatrix, 0);

        // Called after glUseProgram and before glDrawArrays, so uniforms a subclass sets here
        // belong to this program and affect this draw.
        onPreDraw();

        // draw to fbo
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        checkGlError("glDrawArrays");
        GLES20.glDisableVertexAttribArray(aPositionLocation);
        checkGlError("glDisableVertexAttribArray");
        GLES20.glDisableVertexAttribArray(aTextureCoordLocation);
        checkGlError("glDisableVertexAttribArray");

        onFrameSizeChanged(this.width, this.height);

        // Unbinds the 2D texture slot and returns to framebuffer 0, the default, so later drawing
        // does not land in fbo.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        checkGlError("glBindTexture");
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /**
     * Deletes the program and clears initialized, so a later init builds a new program.
     */
    @Override
    public void destroy() {
        GLES20.glDeleteProgram(programId);
        initialized = false;
    }

    protected void onPreDraw() {
    }

    /**
     * Called after the draw call while the target framebuffer is still bound, with the output
     * size. Subclasses adjust their viewport or read the frame back here.
     */
    protected void onFrameSizeChanged(int width, int height) {
    }
}
