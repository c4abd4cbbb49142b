package jp.co.cyberagent.android.gpuimage;

/**
 * The "Mirror" video effect. Its fragment shader is kept in the native library.
 */
public class GPUMirrorFilter extends ShaderEffectFilter {
    public GPUMirrorFilter() {
        super(NO_FILTER_VERTEX_SHADER,
                GPUImageNativeLibrary.a(GPUImageShaderKeys.KEY_GPUMirrorFilterFragmentShader));
    }
}
