/*
 * Slide transition whose fragment shader source is the string GPUImageNativeLibrary.a returns for
 * its key. The constructor's direction value is sent as an int uniform on every draw after the
 * shared uniforms.
 */
package jp.co.cyberagent.android.gpuimage.transition;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary;
import jp.co.cyberagent.android.gpuimage.GPUImageShaderKeys;

public class SlideTransitionFilter extends GPUImageTransitionFilter {
    private int direction;
    private int directionHandle;

    @Override
    String getFragmentShader() {
        return GPUImageNativeLibrary.a(GPUImageShaderKeys.KEY_ISSlideTransitionFilterFshFragmentShader);
    }

    public SlideTransitionFilter(int direction) {
        this.direction = direction;
        // Resolved once the base constructor has linked programId; a -1 result means GL silently
        // drops each direction upload.
        this.directionHandle = GLES20.glGetUniformLocation(this.programId, "direction");
    }

    @Override
    protected void applyUniforms() {
        super.applyUniforms();
        GLES20.glUniform1i(this.directionHandle, this.direction);
    }
}
