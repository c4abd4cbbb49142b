package jp.co.cyberagent.android.gpuimage;

/**
 * The "Pixel" video effect. Its fragment shader is kept in the native library.
 */
public class GPUPixelFilter extends ShaderEffectFilter {
    public GPUPixelFilter() {
        super(NO_FILTER_VERTEX_SHADER,
                GPUImageNativeLibrary.a(GPUImageShaderKeys.KEY_GPUPixelFilterFragmentShader));
    }

    /**
     * The shader works in pixels, so it needs the output size.
     */
    @Override
    public boolean needsInputSize() {
        return true;
    }
}
