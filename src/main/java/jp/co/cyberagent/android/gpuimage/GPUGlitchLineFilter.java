package jp.co.cyberagent.android.gpuimage;

/**
 * The "GlitchLine" video effect. Its fragment shader is kept in the native library.
 */
public class GPUGlitchLineFilter extends ShaderEffectFilter {
    public GPUGlitchLineFilter() {
        super(NO_FILTER_VERTEX_SHADER,
                GPUImageNativeLibrary.a(GPUImageShaderKeys.KEY_GPUGlitchLineFilterFragmentShader));
    }
}
