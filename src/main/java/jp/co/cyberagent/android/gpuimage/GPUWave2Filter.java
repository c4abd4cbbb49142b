package jp.co.cyberagent.android.gpuimage;

/**
 * The "Wave2" video effect. Its fragment shader is kept in the native library.
 */
public class GPUWave2Filter extends ShaderEffectFilter {
    public GPUWave2Filter() {
        super(NO_FILTER_VERTEX_SHADER,
                GPUImageNativeLibrary.a(GPUImageShaderKeys.KEY_GPUWave2FilterFragmentShader));
    }
}
