package jp.co.cyberagent.android.gpuimage;

/**
 * The "TVGlitch" video effect. Its fragment shader is kept in the native library.
 */
public class GPUTVGlitchFilter extends ShaderEffectFilter {
    public GPUTVGlitchFilter() {
        super(NO_FILTER_VERTEX_SHADER,
                GPUImageNativeLibrary.a(GPUImageShaderKeys.KEY_GPUTVGlitchFilterFragmentShader));
    }
}
