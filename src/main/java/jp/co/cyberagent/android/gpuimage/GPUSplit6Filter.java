package jp.co.cyberagent.android.gpuimage;

/**
 * The "Split6" video effect. Its fragment shader is kept in the native library.
 */
public class GPUSplit6Filter extends ShaderEffectFilter {
    public GPUSplit6Filter() {
        super(NO_FILTER_VERTEX_SHADER,
                GPUImageNativeLibrary.a(GPUImageShaderKeys.KEY_GPUSplit6FilterFragmentShader));
    }
}
