package jp.co.cyberagent.android.gpuimage;

/**
 * The "ScanHorizontalLine" video effect. Its fragment shader is kept in the native library.
 */
public class GPUImageScanHorizontalLineFilter extends ShaderEffectFilter {
    public GPUImageScanHorizontalLineFilter() {
        super(NO_FILTER_VERTEX_SHADER,
                GPUImageNativeLibrary.a(GPUImageShaderKeys.KEY_GPUImageScanHorizontalLineFilterFragmentShader));
    }
}
