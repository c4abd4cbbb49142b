package jp.co.cyberagent.android.gpuimage;

/**
 * The "Snow" video effect. Its fragment shader is kept in the native library.
 */
public class GPUSnowFilter extends ShaderEffectFilter {
    public GPUSnowFilter() {
        super(NO_FILTER_VERTEX_SHADER,
                GPUImageNativeLibrary.a(GPUImageShaderKeys.KEY_GPUSnowFilterFragmentShader));
    }
}
