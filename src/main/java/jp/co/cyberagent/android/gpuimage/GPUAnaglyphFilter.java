package jp.co.cyberagent.android.gpuimage;

/**
 * The "Anaglyph" video effect. Its fragment shader is kept in the native library.
 */
public class GPUAnaglyphFilter extends ShaderEffectFilter {
    public GPUAnaglyphFilter() {
        super(NO_FILTER_VERTEX_SHADER,
                GPUImageNativeLibrary.a(GPUImageShaderKeys.KEY_GPUAnaglyphFilterFragmentShader));
    }
}
