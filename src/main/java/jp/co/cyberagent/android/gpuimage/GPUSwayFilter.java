package jp.co.cyberagent.android.gpuimage;

/**
 * The "Sway" video effect. Its fragment shader is kept in the native library.
 */
public class GPUSwayFilter extends ShaderEffectFilter {
    public GPUSwayFilter() {
        super(NO_FILTER_VERTEX_SHADER,
                GPUImageNativeLibrary.a(GPUImageShaderKeys.KEY_GPUSwayFilterFragmentShader));
    }
}
