package jp.co.cyberagent.android.gpuimage;

/**
 * The "Edge" video effect. Its fragment shader is kept in the native library.
 */
public class GPUEdgeFilter extends ShaderEffectFilter {
    public GPUEdgeFilter() {
        super(NO_FILTER_VERTEX_SHADER,
                GPUImageNativeLibrary.a(GPUImageShaderKeys.KEY_GPUEdgeFilterFragmentShader));
    }

    /**
     * The shader works in pixels, so it needs the output size.
     */
    @Override
    public boolean needsInputSize() {
        return true;
    }
}
