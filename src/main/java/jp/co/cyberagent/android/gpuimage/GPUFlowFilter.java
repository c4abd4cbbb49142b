package jp.co.cyberagent.android.gpuimage;

/**
 * The "Flow" video effect. Its fragment shader is kept in the native library.
 */
public class GPUFlowFilter extends ShaderEffectFilter {
    public GPUFlowFilter() {
        super(NO_FILTER_VERTEX_SHADER,
                GPUImageNativeLibrary.a(GPUImageShaderKeys.KEY_GPUFlowFilterFragmentShader));
    }
}
