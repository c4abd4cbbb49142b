package jp.co.cyberagent.android.gpuimage;

/**
 * The "Split2" video effect. Its fragment shader is kept in the native library.
 */
public class GPUSplit2Filter extends ShaderEffectFilter {
    public GPUSplit2Filter() {
        super(NO_FILTER_VERTEX_SHADER,
                GPUImageNativeLibrary.a(GPUImageShaderKeys.KEY_GPUSplit2FilterFragmentShader));
    }
}
