package jp.co.cyberagent.android.gpuimage;

/**
 * The "HolyLight" video effect. Its fragment shader is kept in the native library.
 */
public class GPUHolyLightFilter extends ShaderEffectFilter {
    public GPUHolyLightFilter() {
        super(NO_FILTER_VERTEX_SHADER,
                GPUImageNativeLibrary.a(GPUImageShaderKeys.KEY_GPUHolyLightFilterFragmentShader));
    }
}
