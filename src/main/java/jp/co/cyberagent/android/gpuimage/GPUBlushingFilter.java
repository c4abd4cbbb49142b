package jp.co.cyberagent.android.gpuimage;

/**
 * The "Blushing" video effect. Its fragment shader is kept in the native library.
 */
public class GPUBlushingFilter extends ShaderEffectFilter {
    public GPUBlushingFilter() {
        super(NO_FILTER_VERTEX_SHADER,
                GPUImageNativeLibrary.a(GPUImageShaderKeys.KEY_GPUBlushingFilterFragmentShader));
    }
}
