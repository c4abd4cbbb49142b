package jp.co.cyberagent.android.gpuimage;

/**
 * The "Crosshatch" video effect. Its fragment shader is kept in the native library.
 */
public class GPUCrosshatchFilter extends ShaderEffectFilter {
    public GPUCrosshatchFilter() {
        super(NO_FILTER_VERTEX_SHADER,
                GPUImageNativeLibrary.a(GPUImageShaderKeys.KEY_GPUCrosshatchFilterFragmentShader));
    }
}
