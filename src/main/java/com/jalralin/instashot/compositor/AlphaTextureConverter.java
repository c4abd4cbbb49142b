/*
 * Draws a 2D texture with its RGB multiplied by a uniform alpha factor and the texture's own alpha
 * left unchanged. For example, 0.5 halves each colour channel, and 0 gives black with the original
 * transparency.
 */
package com.jalralin.instashot.compositor;

import android.opengl.GLES20;

public class AlphaTextureConverter extends AbsTextureConverter {
    private float alpha;
    private int alphaLocation;

    @Override
    public void init() {
        super.init();
        // Looked up after super.init so that programId is already set. This runs on every init
        // call, even when the program already exists.
        alphaLocation = GLES20.glGetUniformLocation(programId, "alpha");
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        // Set in onPreDraw because drawTexture calls it after glUseProgram, when uniform uploads
        // reach this program.
        GLES20.glUniform1f(alphaLocation, alpha);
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
                " uniform highp float alpha;\n" +
                "void main ()\n" +
                "{\n" +
                "highp vec4 col = texture2D(sTexture, vTextureCoord);\n" +
                "gl_FragColor.rgb = col.rgb * alpha;\n" +
                "gl_FragColor.a = col.a;\n" +
                "}\n";
    }

    @Override
    int getTextureTarget() {
        return GLES20.GL_TEXTURE_2D;
    }
}
