package jp.co.cyberagent.android.gpuimage;

/**
 * The "BadTV" video effect. Its fragment shader is kept in the native library.
 */
public class GPUBadTVFilter extends ShaderEffectFilter {
    public GPUBadTVFilter() {
        super(NO_FILTER_VERTEX_SHADER,
                GPUImageNativeLibrary.a(GPUImageShaderKeys.KEY_GPUBadTVFilterFragmentShader));
    }
}
