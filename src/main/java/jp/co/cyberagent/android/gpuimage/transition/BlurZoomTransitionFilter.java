/*
 * Blur-zoom transition whose fragment shader source is the string GPUImageNativeLibrary.a returns
 * for its key. On each draw it sends an integer direction uniform after the base class's shared
 * uniforms.
 */
package jp.co.cyberagent.android.gpuimage.transition;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary;
import jp.co.cyberagent.android.gpuimage.GPUImageShaderKeys;

public class BlurZoomTransitionFilter extends GPUImageTransitionFilter {
    private int direction;
    private int directionHandle;

    @Override
    String getFragmentShader() {
        return GPUImageNativeLibrary.a(GPUImageShaderKeys.KEY_ISBlurZoomTransitionFilterFshFragmentShader);
    }

    public BlurZoomTransitionFilter(int direction) {
        this.direction = direction;
        // This lookup runs after super() has linked the program. If the shader has no "direction",
        // GL returns -1, and glUniform1i calls on that location are silently ignored.
        this.directionHandle = GLES20.glGetUniformLocation(this.programId, "direction");
    }

    @Override
    protected void applyUniforms() {
        super.applyUniforms();
        GLES20.glUniform1i(this.directionHandle, this.direction);
    }
}
