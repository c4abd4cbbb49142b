/*
 * Spin transition whose fragment shader source is the string GPUImageNativeLibrary.a returns for
 * its key. It adds a per-instance integer direction uniform, sent after the shared uniforms on
 * every draw.
 */
package jp.co.cyberagent.android.gpuimage.transition;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary;
import jp.co.cyberagent.android.gpuimage.GPUImageShaderKeys;

public class SpinTransitionFilter extends GPUImageTransitionFilter {
    private int direction;
    private int directionHandle;

    public SpinTransitionFilter(int direction) {
        this.direction = direction;
        // Fetched after super() has built the program; if the shader lacks "direction", GL ignores
        // uploads to the -1 location.
        this.directionHandle = GLES20.glGetUniformLocation(this.programId, "direction");
    }

    @Override
    String getFragmentShader() {
        return GPUImageNativeLibrary.a(GPUImageShaderKeys.KEY_ISSpinTransitionFilterFshFragmentShader);
    }

    @Override
    protected void applyUniforms() {
        super.applyUniforms();
        GLES20.glUniform1i(this.directionHandle, this.direction);
    }
}
