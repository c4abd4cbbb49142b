package jp.co.cyberagent.android.gpuimage;

/**
 * The "BlackWhite" video effect. Its fragment shader is kept in the native library.
 */
public class GPUBlackWhiteFilter extends ShaderEffectFilter {
    public GPUBlackWhiteFilter() {
        super(NO_FILTER_VERTEX_SHADER,
                GPUImageNativeLibrary.a(GPUImageShaderKeys.KEY_GPUBlackWhiteFilterFragmentShader));
    }
}
