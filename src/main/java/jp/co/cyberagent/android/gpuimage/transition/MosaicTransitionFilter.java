/*
 * Mosaic transition that supplies its fragment shader source by key; its applyUniforms override
 * adds nothing beyond the base uniforms.
 */
package jp.co.cyberagent.android.gpuimage.transition;

import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary;
import jp.co.cyberagent.android.gpuimage.GPUImageShaderKeys;

public class MosaicTransitionFilter extends GPUImageTransitionFilter {
    @Override
    String getFragmentShader() {
        return GPUImageNativeLibrary.a(GPUImageShaderKeys.KEY_ISMosaicTransitionFilterFshFragmentShader);
    }

    @Override
    protected void applyUniforms() {
        super.applyUniforms();
    }
}
