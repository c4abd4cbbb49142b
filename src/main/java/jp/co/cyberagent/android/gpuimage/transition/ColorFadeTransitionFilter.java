/*
 * Color-fade transition whose shader gets a fade color. The color is given once to the constructor
 * as a packed int, then unpacked to RGBA floats on every draw after the base uniforms.
 */
package jp.co.cyberagent.android.gpuimage.transition;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary;
import jp.co.cyberagent.android.gpuimage.GPUImageShaderKeys;

public class ColorFadeTransitionFilter extends GPUImageTransitionFilter {
    private int color;
    private int fadeColorHandle;

    public ColorFadeTransitionFilter(int color) {
        this.color = color;
        this.fadeColorHandle = GLES20.glGetUniformLocation(this.programId, "fadeColor");
    }

    @Override
    String getFragmentShader() {
        return GPUImageNativeLibrary.a(GPUImageShaderKeys.KEY_ISColorFadeTransitionFilterFshFragmentShader);
    }

    @Override
    protected void applyUniforms() {
        super.applyUniforms();
        // Unpack 0xRRGGBB into normalized RGB with full alpha
        GLES20.glUniform4f(this.fadeColorHandle, ((this.color & 16711680) >> 16) / 255.0f, ((this.color & 65280) >> 8) / 255.0f, (this.color & 255) / 255.0f, 1.0f);
    }
}
