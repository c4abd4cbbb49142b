package com.jalralin.instashot.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageGlUtils;

/**
 * Draws the watermark picture over each saved frame, blended by its alpha. Its place comes as
 * left, top, width and height fractions of the frame. Frames of the software encoder are read
 * back upside down, so the picture is flipped for it.
 */
public class WatermarkRenderer extends TextureQuadRenderer {
    private static final float[] TEXTURE_COORDS = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};
    private static final float[] FLIPPED_TEXTURE_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    private final Context context;
    private boolean softwareEncode;
    private String watermarkPath;
    private float[] watermarkParams;
    private int outputWidth;
    private int outputHeight;
    private int textureId = GPUImageGlUtils.NO_TEXTURE;

    public WatermarkRenderer(Context context) {
        this.context = context;
    }

    public void setSoftwareEncode(boolean softwareEncode) {
        this.softwareEncode = softwareEncode;
    }

    public void setWatermark(String path) {
        watermarkPath = path;
    }

    /**
     * left, top, width, height as fractions of the frame.
     */
    public void setWatermarkParams(float[] params) {
        watermarkParams = params;
    }

    /**
     * Builds the program and loads the picture into a texture; needs the GL context of the save.
     */
    public void prepare() {
        loadQuadProgram(PLAIN_VERTEX_SHADER, PLAIN_FRAGMENT_SHADER,
                softwareEncode ? FLIPPED_TEXTURE_COORDS : TEXTURE_COORDS);
        Bitmap bitmap = watermarkPath != null ? BitmapFactory.decodeFile(watermarkPath) : null;
        if (bitmap != null) {
            textureId = GPUImageGlUtils.loadTexture(bitmap, GPUImageGlUtils.NO_TEXTURE, true);
        }
    }

    public void setOutputSize(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    /**
     * Draws the picture into the bound framebuffer; nothing without a picture or a place.
     */
    public void draw() {
        if (textureId == GPUImageGlUtils.NO_TEXTURE || watermarkParams == null
                || watermarkParams.length < 4) {
            return;
        }
        int width = Math.round(watermarkParams[2] * outputWidth);
        int height = Math.round(watermarkParams[3] * outputHeight);
        int x = Math.round(watermarkParams[0] * outputWidth);
        int top = Math.round(watermarkParams[1] * outputHeight);
        // GL counts y from the bottom; the software encoder's frames are upside down already.
        int y = softwareEncode ? top : outputHeight - top - height;
        GLES20.glViewport(x, y, width, height);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glUseProgram(programId);
        drawQuad(textureId);
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glViewport(0, 0, outputWidth, outputHeight);
    }

    public void release() {
        GPUImageGlUtils.deleteTexture(textureId);
        textureId = GPUImageGlUtils.NO_TEXTURE;
        if (programId != 0) {
            GLES20.glDeleteProgram(programId);
            programId = 0;
        }
    }
}
