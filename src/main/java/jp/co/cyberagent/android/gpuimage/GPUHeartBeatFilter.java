package jp.co.cyberagent.android.gpuimage;

/**
 * The "HeartBeat" video effect. Its fragment shader is kept in the native library.
 */
public class GPUHeartBeatFilter extends ShaderEffectFilter {
    public GPUHeartBeatFilter() {
        super(NO_FILTER_VERTEX_SHADER,
                GPUImageNativeLibrary.a(GPUImageShaderKeys.KEY_GPUHeartBeatFilterFragmentShader));
    }
}
