package jp.co.cyberagent.android.gpuimage;

/**
 * The "VCR" video effect. Its fragment shader is kept in the native library.
 */
public class GPUVCRFilter extends ShaderEffectFilter {
    public GPUVCRFilter() {
        super(NO_FILTER_VERTEX_SHADER,
                GPUImageNativeLibrary.a(GPUImageShaderKeys.KEY_GPUVCRFilterFragmentShader));
    }
}
