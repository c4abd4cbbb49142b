package com.jalralin.instashot.renderer;

import android.content.Context;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.Matrix;

import jp.co.cyberagent.android.gpuimage.GPUImageGlUtils;

/**
 * Places one clip on the canvas: first the background (an image, the two gradient colours, or
 * the clip itself blurred by its level), then the clip through its overlay matrix. The draw goes
 * into the framebuffer given by setTextureUnit when setBufferTexture supplies the clip texture.
 */
public class GPUVideoMVRender extends TextureQuadRenderer {
    /**
     * colorIndex value that selects the gradient colours instead of a blurred clip.
     */
    private static final int COLOR_MODE_GRADIENT = -1;

    private static final String VERTEX_SHADER = "uniform mat4 uMVPMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            " gl_Position = uMVPMatrix * aPosition;\n" +
            " vTextureCoord = aTextureCoord.xy;\n" +
            "}\n";
    private static final String FRAGMENT_SHADER = "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D sTexture;\n" +
            "uniform int uMode;\n" +
            "uniform vec4 uColorTop;\n" +
            "uniform vec4 uColorBottom;\n" +
            "uniform float uBlur;\n" +
            "void main() {\n" +
            " if (uMode == 1) {\n" +
            "  gl_FragColor = mix(uColorTop, uColorBottom, vTextureCoord.y);\n" +
            " } else if (uMode == 2) {\n" +
            "  vec4 sum = vec4(0.0);\n" +
            "  for (int x = -2; x <= 2; x++) {\n" +
            "   for (int y = -2; y <= 2; y++) {\n" +
            "    sum += texture2D(sTexture, vTextureCoord + vec2(float(x), float(y)) * uBlur);\n" +
            "   }\n" +
            "  }\n" +
            "  gl_FragColor = sum / 25.0;\n" +
            " } else {\n" +
            "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            " }\n" +
            "}\n";
    private static final float[] TEXTURE_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};
    private static final float[] FLIPPED_TEXTURE_COORDS = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    private final Context context;
    private boolean flipVertical;
    private int mvpMatrixLocation;
    private int modeLocation;
    private int colorTopLocation;
    private int colorBottomLocation;
    private int blurLocation;
    private int frameWidth;
    private int frameHeight;
    private int outputWidth;
    private int outputHeight;
    private int[] gradientColors;
    private int colorIndex;
    private final float[] backgroundMatrix = new float[16];
    private final float[] overlayMatrix = new float[16];
    private int maskTexture = GPUImageGlUtils.NO_TEXTURE;
    private int backgroundTexture = GPUImageGlUtils.NO_TEXTURE;
    private int framebuffer;

    public GPUVideoMVRender(Context context) {
        this.context = context;
        Matrix.setIdentityM(backgroundMatrix, 0);
        Matrix.setIdentityM(overlayMatrix, 0);
    }

    public void setFlipVertical(boolean flipVertical) {
        this.flipVertical = flipVertical;
    }

    public void init() {
        loadQuadProgram(VERTEX_SHADER, FRAGMENT_SHADER,
                flipVertical ? FLIPPED_TEXTURE_COORDS : TEXTURE_COORDS);
        mvpMatrixLocation = GLES20.glGetUniformLocation(programId, "uMVPMatrix");
        modeLocation = GLES20.glGetUniformLocation(programId, "uMode");
        colorTopLocation = GLES20.glGetUniformLocation(programId, "uColorTop");
        colorBottomLocation = GLES20.glGetUniformLocation(programId, "uColorBottom");
        blurLocation = GLES20.glGetUniformLocation(programId, "uBlur");
    }

    /**
     * Size of the canvas the clip is placed on.
     */
    public void setFrameSize(int width, int height) {
        frameWidth = width;
        frameHeight = height;
    }

    /**
     * Size of the clip texture that comes in.
     */
    public void setOutputSize(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    /**
     * Background settings of the clip: its gradient colours and colour index (COLOR_MODE_GRADIENT
     * for the colours, else a blur level), the matrix fitting the background, a texture to blur
     * instead of the clip (-1 for none) and the background image texture (-1 for none).
     */
    public void updateMaskTexture(int[] gradientColors, int colorIndex, float[] transformMatrix,
                                  int clipTextureId, int backgroundTexture) {
        this.gradientColors = gradientColors;
        this.colorIndex = colorIndex;
        System.arraycopy(transformMatrix, 0, backgroundMatrix, 0, backgroundMatrix.length);
        this.maskTexture = clipTextureId;
        this.backgroundTexture = backgroundTexture;
    }

    public void setOverlayMatrix(float[] matrix) {
        System.arraycopy(matrix, 0, overlayMatrix, 0, overlayMatrix.length);
    }

    /**
     * The framebuffer the next draw goes into.
     */
    public void setTextureUnit(int framebuffer) {
        this.framebuffer = framebuffer;
    }

    /**
     * Draws the background, then inputTexture, into the framebuffer set by setTextureUnit.
     */
    public void setBufferTexture(int inputTexture) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        GLES20.glViewport(0, 0, frameWidth, frameHeight);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(programId);
        drawBackground(inputTexture);
        GLES20.glUniform1i(modeLocation, 0);
        drawQuad(inputTexture, overlayMatrix);
    }

    private void drawBackground(int inputTexture) {
        if (backgroundTexture != GPUImageGlUtils.NO_TEXTURE) {
            GLES20.glUniform1i(modeLocation, 0);
            drawQuad(backgroundTexture, backgroundMatrix);
        } else if (colorIndex == COLOR_MODE_GRADIENT && gradientColors != null
                && gradientColors.length > 0) {
            int top = gradientColors[0];
            int bottom = gradientColors[gradientColors.length - 1];
            GLES20.glUniform1i(modeLocation, 1);
            GLES20.glUniform4f(colorTopLocation, Color.red(top) / 255f, Color.green(top) / 255f,
                    Color.blue(top) / 255f, Color.alpha(top) / 255f);
            GLES20.glUniform4f(colorBottomLocation, Color.red(bottom) / 255f,
                    Color.green(bottom) / 255f, Color.blue(bottom) / 255f, Color.alpha(bottom) / 255f);
            drawQuad(inputTexture, backgroundMatrix);
        } else {
            int source = maskTexture != GPUImageGlUtils.NO_TEXTURE ? maskTexture : inputTexture;
            GLES20.glUniform1i(modeLocation, 2);
            GLES20.glUniform1f(blurLocation, getBlurStep());
            drawQuad(source, backgroundMatrix);
        }
    }

    /**
     * Sample distance of the blur in texture units; it grows with the blur level.
     */
    private float getBlurStep() {
        int size = Math.max(1, Math.min(outputWidth, outputHeight));
        return (1 + Math.max(0, colorIndex)) * 2.0f / size;
    }

    private void drawQuad(int textureId, float[] matrix) {
        GLES20.glUniformMatrix4fv(mvpMatrixLocation, 1, false, matrix, 0);
        drawQuad(textureId);
    }
}
