package jp.co.cyberagent.android.gpuimage;

/**
 * The "ScanVerticalLine" video effect. Its fragment shader is kept in the native library.
 */
public class GPUImageScanVerticalLineFilter extends ShaderEffectFilter {
    public GPUImageScanVerticalLineFilter() {
        super(NO_FILTER_VERTEX_SHADER,
                GPUImageNativeLibrary.a(GPUImageShaderKeys.KEY_GPUImageScanVerticalLineFilterFragmentShader));
    }
}
