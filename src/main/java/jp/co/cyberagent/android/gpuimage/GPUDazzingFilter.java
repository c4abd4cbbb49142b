package jp.co.cyberagent.android.gpuimage;

/**
 * The "Dazzing" video effect. Its fragment shader is kept in the native library.
 */
public class GPUDazzingFilter extends ShaderEffectFilter {
    public GPUDazzingFilter() {
        super(NO_FILTER_VERTEX_SHADER,
                GPUImageNativeLibrary.a(GPUImageShaderKeys.KEY_GPUDazzingFilterFragmentShader));
    }
}
