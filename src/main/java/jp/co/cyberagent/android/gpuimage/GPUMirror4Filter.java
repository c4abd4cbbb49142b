package jp.co.cyberagent.android.gpuimage;

/**
 * The "Mirror4" video effect. Its fragment shader is kept in the native library.
 */
public class GPUMirror4Filter extends ShaderEffectFilter {
    public GPUMirror4Filter() {
        super(NO_FILTER_VERTEX_SHADER,
                GPUImageNativeLibrary.a(GPUImageShaderKeys.KEY_GPUMirror4FilterFragmentShader));
    }
}
