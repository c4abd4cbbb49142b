package jp.co.cyberagent.android.gpuimage;

/**
 * The "TV2Glitch" video effect. Its fragment shader is kept in the native library.
 */
public class GPUTV2GlitchFilter extends ShaderEffectFilter {
    public GPUTV2GlitchFilter() {
        super(NO_FILTER_VERTEX_SHADER,
                GPUImageNativeLibrary.a(GPUImageShaderKeys.KEY_GPUTV2GlitchFilterFragmentShader));
    }
}
