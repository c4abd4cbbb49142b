package jp.co.cyberagent.android.gpuimage;

/**
 * The "StarMapV2" video effect. Its fragment shader is kept in the native library.
 */
public class GPUStarMapFilterV2 extends ShaderEffectFilter {
    public GPUStarMapFilterV2() {
        super(NO_FILTER_VERTEX_SHADER,
                GPUImageNativeLibrary.a(GPUImageShaderKeys.KEY_GPUStarMapFilterV2FragmentShader));
    }
}
