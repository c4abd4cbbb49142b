package jp.co.cyberagent.android.gpuimage;

/**
 * The "Aberration" video effect. Its fragment shader is kept in the native library.
 */
public class GPUAberrationFilter extends ShaderEffectFilter {
    public GPUAberrationFilter() {
        super(NO_FILTER_VERTEX_SHADER,
                GPUImageNativeLibrary.a(GPUImageShaderKeys.KEY_GPUAberrationFilterFragmentShader));
    }
}
