package jp.co.cyberagent.android.gpuimage;

/**
 * The "VHSGlitch" video effect. Its fragment shader is kept in the native library.
 */
public class GPUVHSGlitchFilter extends ShaderEffectFilter {
    public GPUVHSGlitchFilter() {
        super(NO_FILTER_VERTEX_SHADER,
                GPUImageNativeLibrary.a(GPUImageShaderKeys.KEY_GPUVHSGlitchFilterFragmentShader));
    }
}
