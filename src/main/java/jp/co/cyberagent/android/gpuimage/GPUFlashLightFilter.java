package jp.co.cyberagent.android.gpuimage;

/**
 * The "FlashLight" video effect. Its fragment shader is kept in the native library.
 */
public class GPUFlashLightFilter extends ShaderEffectFilter {
    public GPUFlashLightFilter() {
        super(NO_FILTER_VERTEX_SHADER,
                GPUImageNativeLibrary.a(GPUImageShaderKeys.KEY_GPUFlashLightFilterFragmentShader));
    }
}
