package jp.co.cyberagent.android.gpuimage;

/**
 * The "StarMap" video effect. Its fragment shader is kept in the native library.
 */
public class GPUStarMapFilter extends ShaderEffectFilter {
    public GPUStarMapFilter() {
        super(NO_FILTER_VERTEX_SHADER,
                GPUImageNativeLibrary.a(GPUImageShaderKeys.KEY_GPUStarMapFilterFragmentShader));
    }
}
