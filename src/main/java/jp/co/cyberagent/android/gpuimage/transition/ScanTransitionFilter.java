/*
 * Scan transition whose fragment shader source is the string GPUImageNativeLibrary.a returns for
 * its key. An integer direction, fixed per instance, is sent after the base uniforms on each draw.
 */
package jp.co.cyberagent.android.gpuimage.transition;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary;
import jp.co.cyberagent.android.gpuimage.GPUImageShaderKeys;

public class ScanTransitionFilter extends GPUImageTransitionFilter {
    private int direction;
    private int directionHandle;

    public ScanTransitionFilter(int direction) {
        this.direction = direction;
        // Looked up after super() has linked the program; a -1 location makes the per-frame
        // glUniform1i a silent no-op.
        this.directionHandle = GLES20.glGetUniformLocation(this.programId, "direction");
    }

    @Override
    String getFragmentShader() {
        return GPUImageNativeLibrary.a(GPUImageShaderKeys.KEY_ISScanTransitionFilterFshFragmentShader);
    }

    @Override
    protected void applyUniforms() {
        super.applyUniforms();
        GLES20.glUniform1i(this.directionHandle, this.direction);
    }

    @Override
    public void setProgress(float progress) {
        // Only forwards to the base class, so progress behaves exactly as in the other
        // transitions.
        super.setProgress(progress);
    }
}
