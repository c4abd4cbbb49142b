package jp.co.cyberagent.android.gpuimage;

/**
 * The "NoiseLine" video effect. Its fragment shader is kept in the native library.
 */
public class GPUNoiseLineFilter extends ShaderEffectFilter {
    public GPUNoiseLineFilter() {
        super(NO_FILTER_VERTEX_SHADER,
                GPUImageNativeLibrary.a(GPUImageShaderKeys.KEY_GPUNoiseLineFilterFragmentShader));
    }
}
