package jp.co.cyberagent.android.gpuimage;

/**
 * The "Mirror9" video effect. Its fragment shader is kept in the native library.
 */
public class GPUMirror9Filter extends ShaderEffectFilter {
    public GPUMirror9Filter() {
        super(NO_FILTER_VERTEX_SHADER,
                GPUImageNativeLibrary.a(GPUImageShaderKeys.KEY_GPUMirror9FilterFragmentShader));
    }
}
