package jp.co.cyberagent.android.gpuimage;

/**
 * The "Snowflakes" video effect. Its fragment shader is kept in the native library.
 */
public class GPUSnowflakesFilter extends ShaderEffectFilter {
    public GPUSnowflakesFilter() {
        super(NO_FILTER_VERTEX_SHADER,
                GPUImageNativeLibrary.a(GPUImageShaderKeys.KEY_GPUSnowflakesFilterFragmentShader));
    }
}
