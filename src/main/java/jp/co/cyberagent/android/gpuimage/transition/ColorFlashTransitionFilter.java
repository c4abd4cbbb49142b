/*
 * Color-flash transition that only supplies its fragment shader source, the string
 * GPUImageNativeLibrary.a returns for its key; all uniforms come from the base class.
 */
package jp.co.cyberagent.android.gpuimage.transition;

import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary;
import jp.co.cyberagent.android.gpuimage.GPUImageShaderKeys;

public class ColorFlashTransitionFilter extends GPUImageTransitionFilter {
    @Override
    String getFragmentShader() {
        return GPUImageNativeLibrary.a(GPUImageShaderKeys.KEY_ISColorFlashTransitionFilterFshFragmentShader);
    }
}
