package jp.co.cyberagent.android.gpuimage;

/**
 * The "Mirror2" video effect. Its fragment shader is kept in the native library.
 */
public class GPUMirror2Filter extends ShaderEffectFilter {
    public GPUMirror2Filter() {
        super(NO_FILTER_VERTEX_SHADER,
                GPUImageNativeLibrary.a(GPUImageShaderKeys.KEY_GPUMirror2FilterFragmentShader));
    }
}
