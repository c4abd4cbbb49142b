package jp.co.cyberagent.android.gpuimage;

/**
 * The "Vibrate" video effect. Its fragment shader is kept in the native library.
 */
public class GPUVibrateFilter extends ShaderEffectFilter {
    public GPUVibrateFilter() {
        super(NO_FILTER_VERTEX_SHADER,
                GPUImageNativeLibrary.a(GPUImageShaderKeys.KEY_GPUVibrateFilterFragmentShader));
    }
}
