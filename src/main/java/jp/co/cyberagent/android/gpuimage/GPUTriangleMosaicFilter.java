package jp.co.cyberagent.android.gpuimage;

/**
 * The "TriangleMosaic" video effect. Its fragment shader is kept in the native library.
 */
public class GPUTriangleMosaicFilter extends ShaderEffectFilter {
    public GPUTriangleMosaicFilter() {
        super(NO_FILTER_VERTEX_SHADER,
                GPUImageNativeLibrary.a(GPUImageShaderKeys.KEY_GPUTriangleMosaicFilterFragmentShader));
    }

    /**
     * The shader works in pixels, so it needs the output size.
     */
    @Override
    public boolean needsInputSize() {
        return true;
    }
}
