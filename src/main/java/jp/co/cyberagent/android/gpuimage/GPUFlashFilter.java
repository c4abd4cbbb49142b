package jp.co.cyberagent.android.gpuimage;

/**
 * The "Flash" video effect. Its fragment shader is kept in the native library.
 */
public class GPUFlashFilter extends ShaderEffectFilter {
    public GPUFlashFilter() {
        super(NO_FILTER_VERTEX_SHADER,
                GPUImageNativeLibrary.a(GPUImageShaderKeys.KEY_GPUFlashFilterFragmentShader));
    }
}
