package jp.co.cyberagent.android.gpuimage;

/**
 * The "Split3" video effect. Its fragment shader is kept in the native library.
 */
public class GPUSplit3Filter extends ShaderEffectFilter {
    public GPUSplit3Filter() {
        super(NO_FILTER_VERTEX_SHADER,
                GPUImageNativeLibrary.a(GPUImageShaderKeys.KEY_GPUSplit3FilterFragmentShader));
    }
}
