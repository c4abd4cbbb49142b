package jp.co.cyberagent.android.gpuimage;

/**
 * The "Monitor" video effect. Its fragment shader is kept in the native library.
 */
public class GPUMonitorFilter extends ShaderEffectFilter {
    public GPUMonitorFilter() {
        super(NO_FILTER_VERTEX_SHADER,
                GPUImageNativeLibrary.a(GPUImageShaderKeys.KEY_GPUMonitorFilterFragmentShader));
    }
}
