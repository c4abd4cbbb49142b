package jp.co.cyberagent.android.gpuimage;

/**
 * The "HotLine" video effect. Its fragment shader is kept in the native library.
 */
public class GPUHotLineFilter extends ShaderEffectFilter {
    public GPUHotLineFilter() {
        super(NO_FILTER_VERTEX_SHADER,
                GPUImageNativeLibrary.a(GPUImageShaderKeys.KEY_GPUHotLineFilterFragmentShader));
    }
}
