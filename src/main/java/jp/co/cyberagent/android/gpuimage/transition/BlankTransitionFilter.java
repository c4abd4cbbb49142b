/*
 * Gives the base transition filter a null fragment shader source and adds no uniforms.
 */
package jp.co.cyberagent.android.gpuimage.transition;

public class BlankTransitionFilter extends GPUImageTransitionFilter {
    @Override
    String getFragmentShader() {
        return null;
    }
}
