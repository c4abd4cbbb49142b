package jp.co.cyberagent.android.gpuimage;

/**
 * The "ScanVibrate" video effect. Its fragment shader is kept in the native library.
 */
public class GPUScanVibrateFilter extends ShaderEffectFilter {
    public GPUScanVibrateFilter() {
        super(NO_FILTER_VERTEX_SHADER,
                GPUImageNativeLibrary.a(GPUImageShaderKeys.KEY_GPUScanVibrateFilterFragmentShader));
    }
}
