package jp.co.cyberagent.android.gpuimage;

/**
 * The "Soul" video effect. Its fragment shader is kept in the native library.
 */
public class GPUSoulFilter extends ShaderEffectFilter {
    public GPUSoulFilter() {
        super(NO_FILTER_VERTEX_SHADER,
                GPUImageNativeLibrary.a(GPUImageShaderKeys.KEY_GPUSoulFilterFragmentShader));
    }
}
