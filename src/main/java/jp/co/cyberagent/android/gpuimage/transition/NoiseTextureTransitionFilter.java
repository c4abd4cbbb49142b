/*
 * Transition filter with an empty fragment shader source and a noiseTexture sampler on unit 5.
 * noiseTextureId starts at -1, and applyUniforms and destroy both act on the texture only when its
 * id differs from -1.
 */
package jp.co.cyberagent.android.gpuimage.transition;

import android.opengl.GLES20;

public class NoiseTextureTransitionFilter extends GPUImageTransitionFilter {
    private int noiseTextureId = -1;
    /**
     * Runs after the base constructor, so programId is already set for the lookup.
     */
    private int noiseTextureHandle = GLES20.glGetUniformLocation(this.programId, "noiseTexture");

    @Override
    public void destroy() {
        super.destroy();
        int textureId = this.noiseTextureId;
        if (textureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        }
    }

    @Override
    protected void applyUniforms() {
        super.applyUniforms();
        if (this.noiseTextureId != -1) {
            GLES20.glActiveTexture(33989);
            GLES20.glBindTexture(3553, this.noiseTextureId);
            // 33989 above is GL_TEXTURE5; unit 5 avoids the input images on units 3 and 4.
            GLES20.glUniform1i(this.noiseTextureHandle, 5);
        }
    }

    @Override
    String getFragmentShader() {
        return "";
    }
}
