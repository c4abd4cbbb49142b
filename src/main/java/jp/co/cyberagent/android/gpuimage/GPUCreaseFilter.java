package jp.co.cyberagent.android.gpuimage;

/**
 * The "Crease" video effect. Its fragment shader is kept in the native library.
 */
public class GPUCreaseFilter extends ShaderEffectFilter {
    public GPUCreaseFilter() {
        super(NO_FILTER_VERTEX_SHADER,
                GPUImageNativeLibrary.a(GPUImageShaderKeys.KEY_GPUCreaseFilterFragmentShader));
    }
}
