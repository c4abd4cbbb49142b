package jp.co.cyberagent.android.gpuimage;

/**
 * The "GlitchBurr" video effect. Its fragment shader is kept in the native library.
 */
public class GPUGlitchBurrFilter extends ShaderEffectFilter {
    public GPUGlitchBurrFilter() {
        super(NO_FILTER_VERTEX_SHADER,
                GPUImageNativeLibrary.a(GPUImageShaderKeys.KEY_GPUGlitchBurrFilterFragmentShader));
    }
}
