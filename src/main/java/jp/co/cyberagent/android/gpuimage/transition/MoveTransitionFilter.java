/*
 * Move transition whose fragment shader source is the string GPUImageNativeLibrary.a returns for
 * its key. A direction int, fixed at construction, goes to the shader on every draw after the
 * shared uniforms.
 */
package jp.co.cyberagent.android.gpuimage.transition;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary;
import jp.co.cyberagent.android.gpuimage.GPUImageShaderKeys;

public class MoveTransitionFilter extends GPUImageTransitionFilter {
    private int direction;
    private int directionHandle;

    public MoveTransitionFilter(int direction) {
        this.direction = direction;
        // Taken after super() has linked the program; if "direction" is absent the location is -1
        // and GL ignores the upload.
        this.directionHandle = GLES20.glGetUniformLocation(this.programId, "direction");
    }

    @Override
    String getFragmentShader() {
        return GPUImageNativeLibrary.a(GPUImageShaderKeys.KEY_ISMoveTransitionFilterFshFragmentShader);
    }

    @Override
    protected void applyUniforms() {
        super.applyUniforms();
        GLES20.glUniform1i(this.directionHandle, this.direction);
    }
}
