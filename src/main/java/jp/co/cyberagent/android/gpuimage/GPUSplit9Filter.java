package jp.co.cyberagent.android.gpuimage;

/**
 * The "Split9" video effect. Its fragment shader is kept in the native library.
 */
public class GPUSplit9Filter extends ShaderEffectFilter {
    public GPUSplit9Filter() {
        super(NO_FILTER_VERTEX_SHADER,
                GPUImageNativeLibrary.a(GPUImageShaderKeys.KEY_GPUSplit9FilterFragmentShader));
    }
}
