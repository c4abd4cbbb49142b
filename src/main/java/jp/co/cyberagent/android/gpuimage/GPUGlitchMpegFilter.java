package jp.co.cyberagent.android.gpuimage;

/**
 * The "GlitchMpeg" video effect. Its fragment shader is kept in the native library.
 */
public class GPUGlitchMpegFilter extends ShaderEffectFilter {
    public GPUGlitchMpegFilter() {
        super(NO_FILTER_VERTEX_SHADER,
                GPUImageNativeLibrary.a(GPUImageShaderKeys.KEY_GPUGlitchMpegFilterFragmentShader));
    }
}
