package jp.co.cyberagent.android.gpuimage;

/**
 * The "LightSnow" video effect. Its fragment shader is kept in the native library.
 */
public class GPULightSnowFilter extends ShaderEffectFilter {
    public GPULightSnowFilter() {
        super(NO_FILTER_VERTEX_SHADER,
                GPUImageNativeLibrary.a(GPUImageShaderKeys.KEY_GPULightSnowFilterFragmentShader));
    }
}
