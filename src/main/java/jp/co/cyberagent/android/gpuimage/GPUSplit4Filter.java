package jp.co.cyberagent.android.gpuimage;

/**
 * The "Split4" video effect. Its fragment shader is kept in the native library.
 */
public class GPUSplit4Filter extends ShaderEffectFilter {
    public GPUSplit4Filter() {
        super(NO_FILTER_VERTEX_SHADER,
                GPUImageNativeLibrary.a(GPUImageShaderKeys.KEY_GPUSplit4FilterFragmentShader));
    }
}
