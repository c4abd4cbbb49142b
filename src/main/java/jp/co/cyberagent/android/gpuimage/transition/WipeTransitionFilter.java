/*
 * Wipe transition whose fragment shader source is the string GPUImageNativeLibrary.a returns for
 * its key. The direction int from the constructor is uploaded on each draw after the base class's
 * uniforms.
 */
package jp.co.cyberagent.android.gpuimage.transition;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary;
import jp.co.cyberagent.android.gpuimage.GPUImageShaderKeys;

public class WipeTransitionFilter extends GPUImageTransitionFilter {
    private int direction;
    private int directionHandle;

    public WipeTransitionFilter(int direction) {
        this.direction = direction;
        // Obtained once programId exists from the base constructor; a -1 location turns every
        // later glUniform1i into a no-op.
        this.directionHandle = GLES20.glGetUniformLocation(this.programId, "direction");
    }

    @Override
    String getFragmentShader() {
        return GPUImageNativeLibrary.a(GPUImageShaderKeys.KEY_ISWipeTransitionFilterFshFragmentShader);
    }

    @Override
    protected void applyUniforms() {
        super.applyUniforms();
        GLES20.glUniform1i(this.directionHandle, this.direction);
    }
}
