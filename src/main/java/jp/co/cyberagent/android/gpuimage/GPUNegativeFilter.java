package jp.co.cyberagent.android.gpuimage;

/**
 * The "Negative" video effect. Its fragment shader is kept in the native library.
 */
public class GPUNegativeFilter extends ShaderEffectFilter {
    public GPUNegativeFilter() {
        super(NO_FILTER_VERTEX_SHADER,
                GPUImageNativeLibrary.a(GPUImageShaderKeys.KEY_GPUNegativeFilterFragmentShader));
    }
}
