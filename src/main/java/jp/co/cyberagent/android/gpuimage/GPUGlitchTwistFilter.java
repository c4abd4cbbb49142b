package jp.co.cyberagent.android.gpuimage;

/**
 * The "GlitchTwist" video effect. Its fragment shader is kept in the native library.
 */
public class GPUGlitchTwistFilter extends ShaderEffectFilter {
    public GPUGlitchTwistFilter() {
        super(NO_FILTER_VERTEX_SHADER,
                GPUImageNativeLibrary.a(GPUImageShaderKeys.KEY_GPUGlitchTwistFilterFragmentShader));
    }
}
