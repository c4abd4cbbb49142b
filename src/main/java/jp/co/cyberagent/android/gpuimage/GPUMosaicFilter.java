package jp.co.cyberagent.android.gpuimage;

/**
 * The "Mosaic" video effect. Its fragment shader is kept in the native library.
 */
public class GPUMosaicFilter extends ShaderEffectFilter {
    public GPUMosaicFilter() {
        super(NO_FILTER_VERTEX_SHADER,
                GPUImageNativeLibrary.a(GPUImageShaderKeys.KEY_GPUMosaicFilterFragmentShader));
    }

    /**
     * The shader works in pixels, so it needs the output size.
     */
    @Override
    public boolean needsInputSize() {
        return true;
    }
}
