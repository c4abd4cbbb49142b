package jp.co.cyberagent.android.gpuimage;

/**
 * The "Glitch" video effect. Its fragment shader is kept in the native library.
 */
public class GPUGlitchFilter extends ShaderEffectFilter {
    public GPUGlitchFilter() {
        super(NO_FILTER_VERTEX_SHADER,
                GPUImageNativeLibrary.a(GPUImageShaderKeys.KEY_GPUGlitchFilterFragmentShader));
    }
}
