package jp.co.cyberagent.android.gpuimage;

/**
 * The "Diffuse" video effect. Its fragment shader is kept in the native library.
 */
public class GPUDiffuseFilter extends ShaderEffectFilter {
    public GPUDiffuseFilter() {
        super(NO_FILTER_VERTEX_SHADER,
                GPUImageNativeLibrary.a(GPUImageShaderKeys.KEY_GPUDiffuseFilterFragmentShader));
    }
}
