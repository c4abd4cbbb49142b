package jp.co.cyberagent.android.gpuimage;

/**
 * The "RevisitedVHS" video effect. Its fragment shader is kept in the native library.
 */
public class GPURevisitedVHSFilter extends ShaderEffectFilter {
    public GPURevisitedVHSFilter() {
        super(NO_FILTER_VERTEX_SHADER,
                GPUImageNativeLibrary.a(GPUImageShaderKeys.KEY_GPURevisitedVHSFilterFragmentShader));
    }
}
