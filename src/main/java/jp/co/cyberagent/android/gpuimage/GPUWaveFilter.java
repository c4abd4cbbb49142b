package jp.co.cyberagent.android.gpuimage;

/**
 * The "Wave" video effect. Its fragment shader is kept in the native library.
 */
public class GPUWaveFilter extends ShaderEffectFilter {
    public GPUWaveFilter() {
        super(NO_FILTER_VERTEX_SHADER,
                GPUImageNativeLibrary.a(GPUImageShaderKeys.KEY_GPUWaveFilterFragmentShader));
    }
}
