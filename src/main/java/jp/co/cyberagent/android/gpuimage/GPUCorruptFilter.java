package jp.co.cyberagent.android.gpuimage;

/**
 * The "Corrupt" video effect. Its fragment shader is kept in the native library.
 */
public class GPUCorruptFilter extends ShaderEffectFilter {
    public GPUCorruptFilter() {
        super(NO_FILTER_VERTEX_SHADER,
                GPUImageNativeLibrary.a(GPUImageShaderKeys.KEY_GPUCorruptFilterFragmentShader));
    }
}
